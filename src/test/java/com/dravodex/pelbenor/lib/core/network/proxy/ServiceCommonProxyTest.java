/*
 * Calls ServiceCommonProxy and the async clients against the local test server and checks what
 * they build. The tree test writes an app description whose modules are served out of order and
 * with clashing positions, then reads back the root's children and one grandchild list. The other
 * tests drive sign-in, the user's apps and search through small helpers that turn each answer into
 * one string to compare. signIn and apps share the answer field, and each waits for its callback
 * before returning.
 */
package com.dravodex.pelbenor.lib.core.network.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionSummary;
import com.dravodex.pelbenor.lib.core.model.BaseModel.ModelException;
import com.dravodex.pelbenor.lib.core.network.AuthenticateClient;
import com.dravodex.pelbenor.lib.core.network.UserAppsClient;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManagerTest;

import standin.start.AppSession;

/** app_description2 (the pages of modules, joined into the module tree the app stores), sign-in, a user's apps, search. */
public class ServiceCommonProxyTest extends AppSession {

	/**
	 * The proxies reach the app through Configuration's context, so every test sets it first.
	 */
	@Before
	public void context() {
		Configuration.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void pagesOfModulesBecomeOneTreeInPositionOrder() throws Exception {
		// Root 1 with 23 children served in reverse position order, a second module at position
		// 5 (served later, so dropped), one at position 0 (dropped) and one after a gap (900).
		// Child 122 has children at 1 and 1001 (a gap of 999 is tolerated) and 2003 (beyond it).
		// 30 modules: two pages.
		StringBuilder modules = new StringBuilder(module(1, 0, 0, "MENU"));
		// Counting down with id 123 - position puts id 100 at position 23 and id 122 at position
		// 1, so the file lists them in the reverse of the expected order.
		for (int position = 23; position >= 1; position--) {
			modules.append(",").append(module(123 - position, 1, position, "MENU"));
		}
		// Module 200 takes position 5, which 118 already holds. 202 comes after the last child,
		// 23, with 876 empty positions between. Under 122, 301 comes after 300 with 999 empty
		// positions and 302 after 301 with 1001.
		modules.append(",").append(module(200, 1, 5, "HTML")).append(",").append(module(201, 1, 0, "HTML"))
				.append(",").append(module(202, 1, 900, "HTML")).append(",").append(module(302, 122, 2003, "HTML"))
				.append(",").append(module(301, 122, 1001, "HTML")).append(",").append(module(300, 122, 1, "HTML"));
		write("apps/4242.json", "{\"app_description\": {\"code\": 4242, \"title\": \"T\", \"version\": 3, \"icon_url\": \"i\","
				+ " \"root_module_id\": 1, \"ui\": {\"show_pelbenor_branding\": false, \"theme\": {}, \"resources\": {}}},"
				+ " \"modules\": [" + modules + "]}");

		// 4242 is the code in the file written just above.
		AppDescription description = ServiceCommonProxy.appDescription2(4242, true);
		List<String> children = new ArrayList<String>();
		for (AppModule child : description.getRootModule().getChildrenModules()) {
			children.add(child.getId() + "@" + child.getTitle());
		}
		// Each entry is id@title, and the titles are the positions, so this reads as ids in rising
		// position order.
		assertEquals("[122@1, 121@2, 120@3, 119@4, 118@5, 117@6, 116@7, 115@8, 114@9, 113@10, 112@11, 111@12, 110@13,"
				+ " 109@14, 108@15, 107@16, 106@17, 105@18, 104@19, 103@20, 102@21, 101@22, 100@23, 202@900]", children.toString());
		List<AppModule> grandchildren = description.getAppModule(122).getChildrenModules();
		// Only 300 and 301 stay under 122, in position order.
		assertEquals(2, grandchildren.size());
		assertEquals(300, grandchildren.get(0).getId());
		assertEquals(301, grandchildren.get(1).getId());
		// getAppModule throws ModelException for an id outside the tree, so each dropped module
		// must make it throw.
		for (int dropped : new int[] {200, 201, 302}) {
			try {
				description.getAppModule(dropped);
				fail("module " + dropped + " is in the tree");
			} catch (ModelException expected) {
			}
		}
	}

	@Test
	public void aSignedInUserGetsTheirAppsAndAnUnknownOneNone() throws Exception {
		// The answer reads user id, email and code, joined as in onAuthenticateOk.
		assertEquals("7701 editor@kansasdirectorio.example kd-7701-editor", signIn("editor@kansasdirectorio.example"));
		assertEquals("[1035879 Kansas Directorio http://localhost:18765/files/app-icon.png]", apps(7701, "editor@kansasdirectorio.example", "kd-7701-editor"));
		// An unknown address still reaches onAuthenticateOk, with user id 0 and a null code,
		// rather than the error callback.
		assertEquals("0 visita@example.com null", signIn("visita@example.com"));
		assertEquals("[]", apps(0, "visita@example.com", null));
	}

	@Test
	public void searchFindsTheTitlesThatHoldTheQuery() throws Exception {
		write("apps/2000001.json", AppDescriptionStorageManagerTest.WICHITA);
		// Surrounding spaces and a different case still match; the second app's title lacks this
		// word, so only the first app comes back.
		assertEquals("[1035879]", codes(ServiceCommonProxy.search("  kansas ")));
		assertEquals("[1035879, 2000001]", codes(ServiceCommonProxy.search("DIRECTORIO")));
		assertEquals("[]", codes(ServiceCommonProxy.search("Topeka")));
		// A null query returns every stored app.
		assertEquals("[1035879, 2000001]", codes(ServiceCommonProxy.search(null)));
	}

	/**
	 * Set by whichever callback runs; signIn and apps clear it first, so a value left by the
	 * previous call cannot end the wait early.
	 */
	private String answer;

	private String signIn(String email) throws Exception {
		answer = null;
		AuthenticateClient.asyncAuthenticate(email, "secreto", new AuthenticateClient.AuthenticateClientListener() {
			@Override
			public void onAuthenticateOk(int token, int userId, String email, String code) {
				answer = userId + " " + email + " " + code;
			}

			@Override
			public void onAuthenticateError(int token) {
				answer = "error";
			}
		});
		until(() -> answer != null);
		return answer;
	}

	private String apps(int userId, String email, String code) throws Exception {
		answer = null;
		UserAppsClient.asyncUserApps(userId, email, code, new UserAppsClient.UserAppsClientListener() {
			@Override
			public void onUserAppsOk(int token, List<AppDescriptionSummary> list) {
				List<String> texts = new ArrayList<String>();
				for (AppDescriptionSummary summary : list) {
					texts.add(summary.getAppCode() + " " + summary.getTitle() + " " + summary.getIconUrl());
				}
				answer = texts.toString();
			}

			@Override
			public void onUserAppsError(int token) {
				answer = "error";
			}
		});
		until(() -> answer != null);
		return answer;
	}

	private static String codes(List<AppDescriptionSummary> list) {
		List<Integer> codes = new ArrayList<Integer>();
		for (AppDescriptionSummary summary : list) {
			codes.add(summary.getAppCode());
		}
		// A null comparator sorts in natural order, so the result does not depend on the order the
		// server sends.
		codes.sort(null);
		return codes.toString();
	}

	/**
	 * Builds one module's JSON with its position as its title; a parent of 0 marks the root, which
	 * gets neither parent_id nor position. For example, module(300, 122, 1, "HTML") has title "1",
	 * parent_id 122 and position 1.
	 */
	private static String module(int id, int parent, int position, String type) {
		return "{\"id\": " + id + ", \"title\": \"" + position + "\", \"module_type\": \"" + type + "\", \"icon_url\": \"i\","
				+ " \"custom_parameters\": {}" + (parent == 0 ? "" : ", \"parent_id\": " + parent + ", \"position\": " + position) + "}";
	}
}
