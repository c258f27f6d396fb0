/*
 * Downloads a file from the local test server through DownloadFileService and waits for its
 * ResultReceiver. It then compares what FileStorage holds under the chosen name with the server's
 * bytes.
 */
package com.dravodex.pelbenor.lib.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

import standin.start.AppSession;

/** A file downloaded from a URL and kept under the name the caller gave. */
public class DownloadFileServiceTest extends AppSession {

	/**
	 * Result code handed to the receiver; it stays 0 until the receiver has run, which is what the
	 * wait checks.
	 */
	private int status;

	@Test
	public void theFileIsStoredUnderTheGivenName() throws Exception {
		open();
		// The receiver's handler is on the main looper, so its callback runs only when that looper
		// is given time.
		DownloadFileService.start("http://localhost:18765/files/app-icon.png", "icono.png", new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				status = resultCode;
			}
		});
		run("wait 0");
		until(() -> status != 0);
		assertEquals(BaseService.STATUS_OK, status);
		try (InputStream stored = FileStorage.get("icono.png")) {
			// The bytes match the source file, so the data is stored under the name passed to
			// start, not the one in the URL.
			assertArrayEquals(Files.readAllBytes(data.resolve("files/app-icon.png")), stored.readAllBytes());
		}
	}
}
