/*
 * Checks the notification boxes of SettingsActivity. The push box starts from the stored state,
 * and each click sends the device token with the new state to standIn, whose devices map the test
 * polls. The favorites, collections and news boxes wait for a signed-in user's settings to load,
 * follow the push box, and a change to one saves all three. With Play Services missing, each of
 * the four boxes is gone.
 */
package com.cylefen.android.activity;

import android.view.View;
import android.widget.CheckBox;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.custom.HomeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.versico.android.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

	private static CheckBox box(SettingsActivity settings, int id) {
		return (CheckBox) settings.findViewById(id);
	}

	@Test
	public void pushBoxShowsTheStoredStateAndTellsTheServiceWithTheToken() {
		HomeActivity home = launchHome();
		// Read before Settings opens, so devices is looked up by the same token the screen sends.
		String token = prefs().getDeviceToken();
		SettingsActivity settings = openFromMenu(home, R.id.leftmenu_settingsscreen);
		CheckBox push = box(settings, R.id.pushnotifications);
		assertTrue(push.isChecked());
		// Signed out, the news box is disabled even though push is on.
		assertFalse(box(settings, R.id.newsnotifications).isEnabled());

		push.performClick();
		assertTrue(waitFor(() -> Boolean.FALSE.equals(standIn.devices.get(token))));
		assertFalse(prefs().getPushNotificationsEnabled());
		// back on Home, whose onStart closes its menu, the menu opens Settings anew
		homeController.pause().stop().restart().start().resume();
		// The stored false must also show in a newly opened Settings screen.
		assertFalse(box(openFromMenu(home, R.id.leftmenu_settingsscreen), R.id.pushnotifications).isChecked());

		// push still belongs to the first Settings screen, and clicking it turns notifications
		// back on for the same token.
		push.performClick();
		assertTrue(waitFor(() -> Boolean.TRUE.equals(standIn.devices.get(token))));
	}

	@Test
	public void signedInTopicBoxesLoadWithoutSavingFollowThePushBoxAndSaveAllThree() throws Exception {
		HomeActivity home = launchHome();
		signIn(1);
		JSONObject allOn = new JSONObject().put("FavoritesPref", true).put("CollectionsPref", true).put("NewsPref", true);
		standIn.users.get(1).put("settings", allOn);
		SettingsActivity settings = openFromMenu(home, R.id.leftmenu_settingsscreen);
		CheckBox favorites = box(settings, R.id.favoritenotifications);
		CheckBox news = box(settings, R.id.newsnotifications);
		assertTrue(waitFor(favorites::isEnabled));
		settle();
		assertTrue(favorites.isChecked() && news.isChecked() && box(settings, R.id.collectionnotifications).isChecked());
		// assertSame shows that loading did not write the settings back: the user's object is
		// still the one placed there.
		assertSame(allOn, standIn.users.get(1).getJSONObject("settings"));

		// Turning push off disables the topic boxes, and turning it on enables them again.
		box(settings, R.id.pushnotifications).performClick();
		assertFalse(news.isEnabled());
		box(settings, R.id.pushnotifications).performClick();
		assertTrue(news.isEnabled());

		news.performClick();
		// Clearing only news still saves the whole set, so favorites and collections stay true in
		// the saved object.
		assertTrue(waitFor(() -> !standIn.users.get(1).optJSONObject("settings").optBoolean("NewsPref")));
		JSONObject saved = standIn.users.get(1).getJSONObject("settings");
		assertTrue(saved.getBoolean("FavoritesPref"));
		assertTrue(saved.getBoolean("CollectionsPref"));
	}

	@Test
	public void withoutPlayServicesTheBoxesAreHidden() {
		HomeActivity home = launchHome();
		// Set before Settings opens, so the screen finds the service missing when it builds its
		// boxes.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		SettingsActivity settings = openFromMenu(home, R.id.leftmenu_settingsscreen);

		for (int id : new int[] {R.id.pushnotifications, R.id.favoritenotifications, R.id.collectionnotifications, R.id.newsnotifications}) {
			assertEquals(View.GONE, settings.findViewById(id).getVisibility());
		}
	}
}
