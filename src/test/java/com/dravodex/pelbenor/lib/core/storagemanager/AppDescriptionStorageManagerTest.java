/*
 * Stores a second app next to the launch's own through AppDescriptionStorageManager. It then reads
 * the stored descriptions back by offset and limit through asyncGetAppDescriptions, turning each
 * page into codes and titles. ServiceCommonProxyTest also uses the WICHITA constant as the
 * server's second app.
 */
package com.dravodex.pelbenor.lib.core.storagemanager;

import static org.junit.Assert.assertEquals;

import com.dravodex.pelbenor.lib.core.model.AppDescription;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.start.AppSession;

/** The descriptions stored on the device, read a page at a time by a caller without a screen. */
public class AppDescriptionStorageManagerTest extends AppSession {

	/** A second app in the server's data. */
	public static final String WICHITA = "{\"app_description\": {\"code\": 2000001, \"title\": \"Directorio de Wichita\", \"version\": 1,"
			+ " \"icon_url\": \"http://localhost:18765/files/app-icon.png\", \"root_module_id\": 1,"
			+ " \"ui\": {\"show_pelbenor_branding\": false, \"theme\": {}, \"resources\": {}}},"
			+ " \"modules\": [{\"id\": 1, \"title\": \"Inicio\", \"module_type\": \"MENU\", \"icon_url\": \"http://localhost:18765/files/icon-home.png\","
			+ " \"custom_parameters\": {\"menu_type\": \"LIST\"}}]}";

	private String answer;

	@Test
	public void storedDescriptionsComeAPageAtATime() throws Exception {
		write("apps/2000001.json", WICHITA);
		open();
		// Asks for app 2000001 to be fetched and stored; the wait that follows lets this finish
		// before any page is read.
		AppDescriptionStorageManager.getInstance().startUpdateApp(2000001);
		run("wait 0");
		// A limit larger than the stored count returns every entry, here two.
		assertEquals("[1035879 Kansas Directorio, 2000001 Directorio de Wichita]", page(0, 5));
		// The offset skips stored entries: offset 1 with limit 1 gives the second entry only.
		assertEquals("[2000001 Directorio de Wichita]", page(1, 1));
		// An offset at or past the count gives an empty page, not the error callback.
		assertEquals("[]", page(2, 1));
	}

	private String page(int offset, int limit) throws Exception {
		// Cleared first, so the wait stops only on this call's answer.
		answer = null;
		AppDescriptionStorageManager.asyncGetAppDescriptions(offset, limit, new AppDescriptionStorageManager.GetAppDescriptionsListener() {
			@Override
			public void onGetAppDescriptionsOk(int token, List<AppDescription> list) {
				List<String> texts = new ArrayList<>();
				for (AppDescription description : list) {
					texts.add(description.getAppCode() + " " + description.getTitle());
				}
				answer = texts.toString();
			}

			@Override
			public void onGetAppDescriptionsError(int token) {
				answer = "error";
			}
		});
		until(() -> answer != null);
		return answer;
	}
}
