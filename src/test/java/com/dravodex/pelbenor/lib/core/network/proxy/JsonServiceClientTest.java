/*
 * Tests JsonServiceClient's envelope check against files and a service on the local server,
 * through both getResultAsString and getResultAsFile. A code of 1 returns the body or a stored
 * file name. Code 2 comes back as a JsonClientException carrying that code, and an answer with no
 * code comes back as one marked as caused by an external exception.
 */
package com.dravodex.pelbenor.lib.core.network.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient.JsonClientException;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

import standin.start.AppSession;

/** The envelope: only code 1 is a success; any other code, or none, is an error. */
public class JsonServiceClientTest extends AppSession {

	private static final String SERVER = "http://localhost:18765";

	@Test
	public void onlyCodeOneIsASuccessAndARefusedAnswerLeavesNoFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Configuration.setContext(context);
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		write("files/ok.json", "{\"code\": \"1\", \"data\": {\"version\": 4}}");
		write("files/no-code.json", "{\"data\": {\"version\": 4}}");

		// A code written as text counts too: org.json reads "1" as 1.
		assertTrue(JsonServiceClient.getResultAsString(SERVER + "/files/ok.json", parameters).contains("\"version\": 4"));
		// The returned value is a FileStorage name, not the body.
		String stored = JsonServiceClient.getResultAsFile(SERVER + "/files/ok.json", parameters);
		assertTrue(FileStorage.exists(stored));

		// The snapshot is taken after the successful call, so the final comparison covers only the
		// refused calls.
		String[] files = context.fileList();
		String unknownApp = SERVER + "/services/common/app_version/999";
		// The same two refusals are tried once for each entry point, string first, then file.
		for (boolean asFile : new boolean[] {false, true}) {
			try {
				String result = asFile ? JsonServiceClient.getResultAsFile(unknownApp, parameters)
						: JsonServiceClient.getResultAsString(unknownApp, parameters);
				fail("code 2 was taken as a success: " + result);
			} catch (JsonClientException e) {
				assertEquals(2, e.getCode());
				// A code sent by the server is the client's own refusal, not a wrapped failure.
				assertFalse(e.isCausedByExternalException());
			}
			try {
				String result = asFile ? JsonServiceClient.getResultAsFile(SERVER + "/files/no-code.json", parameters)
						: JsonServiceClient.getResultAsString(SERVER + "/files/no-code.json", parameters);
				fail("an answer without a code was taken as a success: " + result);
			} catch (JsonClientException e) {
				// An answer with no code at all comes back as a wrapped failure, with no code to
				// check.
				assertTrue(e.isCausedByExternalException());
			}
		}
		// Equal arrays mean getResultAsFile left no file behind for either refusal; the order from
		// fileList must also stay the same.
		assertArrayEquals(files, context.fileList());
	}
}
