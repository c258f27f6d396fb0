package com.dravodex.pelbenor.lib.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import standin.start.AppSession;

/** The five menu layouts: children with titles and server images, a tap opens one, back returns. */
public class MenuActivityTest extends AppSession {

	private static final String APP = "apps/1035879.json";
	private static final String ROOT = "== MenuActivity\n  Kansas Directorio\n";

	@Test
	public void eachMenuTypeShowsItsChildrenAndOpensThem() throws Exception {
		// The pages menu gets children of its own: seven it can open, over two pages, and a FACEBOOK
		// one, whose activity is not in the app, that stays hidden.
		StringBuilder children = new StringBuilder();
		String[] titles = {"Uno", "Dos", "Tres", "Facebook", "Cuatro", "Cinco", "Seis", "Siete"};
		for (int i = 0; i < titles.length; i++) {
			children.append("{\"id\": ").append(691 + i).append(", \"parent_id\": 600, \"position\": ").append(i + 1)
					.append(", \"title\": \"").append(titles[i]).append("\", \"module_type\": \"")
					.append(i == 3 ? "FACEBOOK" : "REMOTE_WEB").append("\", \"icon_url\": \"http://localhost:18765/files/icon-web.png\",")
					.append(" \"custom_parameters\": {\"url\": \"http://localhost:18765/files/page.html\"}},\n");
		}
		write(APP, read(APP).replaceAll("(?m)^\\s*\\{\"id\": \\d+, \"parent_id\": 600,.*\n", "")
				.replace("{\"id\": 700,", children + "{\"id\": 700,"));
		open();

		String out = run("tap Directorio");
		assertTrue(out, out.contains("== MenuActivity\n  Directorio\n  #1 [navbar_back]\n  #2 Negocios y servicios\n  #3 Oficina de Kansas Directorio\n  #4 Agenda de eventos\n"));
		assertEquals("[64x64, 64x64, 64x64]", images().toString());
		assertTrue(opens("tap Oficina de Kansas Directorio", "== SimpleLocationActivity\n  Oficina de Kansas Directorio\n"));

		out = run("tap Noticias y medios");
		assertTrue(out, out.contains("== MenuActivity\n  Noticias y medios\n  #1 [navbar_back]\n  #2 Noticias locales\n  #3 Videos\n  #4 @kansasdir\n"));
		assertTrue(images().toString(), images().size() >= 3 && images().stream().allMatch("320x160"::equals));
		assertTrue(opens("tap Noticias locales", "== RssActivity\n  Noticias locales\n"));

		out = run("tap Galería");
		assertTrue(out, out.contains("== MenuActivity\n  Galería\n  #1 [navbar_back]\n  #2 Fotos de la ciudad\n  #3 Fotomarcos\n  #4 Música local\n"));
		assertEquals(3, images().size());
		assertTrue(opens("tap Música local", "== SongsActivity\n  Música local\n"));

		out = run("tap Contacto");
		assertTrue(out, out.contains("== MenuActivity\n  Contacto\n  #1 [navbar_back]\n  [image 480x800]\n  #2 Llámenos\n  #3 Escríbanos\n  #4 Anuncie su negocio\n"));
		assertEquals("[480x800, 64x64, 64x64, 64x64]", images().toString());
		out = run("tap Llámenos");
		assertTrue(out, out.contains("handed to other app: android.intent.action.DIAL, tel:+18165550100"));
		assertTrue(run("back").contains(ROOT));

		out = run("tap Comunidad");
		assertTrue(out, out.contains("== MenuActivity\n  Comunidad\n  #1 [navbar_back]\n  1 / 2\n  pager: page 1 of 2\n  #2 Uno\n  #3 Dos\n  #4 Tres\n  #5 Cuatro\n  #6 Cinco\n  #7 Seis\n  png"));
		assertEquals(6, images().size());
		out = run("swipe left");
		assertTrue(out, out.contains("  2 / 2\n  pager: page 2 of 2\n  #2 Siete\n  png"));
		assertFalse(out, out.contains("Facebook"));
		assertTrue(opens("tap Siete", "== RemoteWebActivity\n"));
	}

	/** Follows the tap, checks the child screen came up, and that back leads to the menu again. */
	private boolean opens(String tap, String child) {
		String menu = session.current().getClass().getSimpleName();
		String out = run(tap);
		assertTrue(out, out.contains(child));
		out = run("back");
		assertTrue(out, out.startsWith("> back\n== " + menu));
		out = run("back");
		return out.contains(ROOT);
	}

	/** Sizes of the pictures shown on the top screen. */
	private List<String> images() {
		List<String> into = new ArrayList<String>();
		images(session.current().getWindow().getDecorView(), into);
		return into;
	}

	private static void images(View v, List<String> into) {
		// A pager keeps its next page laid out beside the one on screen: only what is on screen counts.
		if (v instanceof ImageView && v.isShown() && v.getGlobalVisibleRect(new Rect()) && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			into.add(b.getWidth() + "x" + b.getHeight());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				images(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
