/*
 * Drives push messages through the app's broadcast receiver and checks three outcomes by screen
 * state. Another screen in front gets a dialog, the matching list in front gets nothing, and an
 * app in the background gets a system notification. The first test checks device registration on
 * first start.
 */
package com.cylefen.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

	/**
	 * Sends the intent a GCM message arrives as, with the app's package as category. It then idles
	 * the main looper so the receiver, and any dialog it opens, have run.
	 */
	private void push(String notificationID, String body) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.versico.android")
				.putExtra("notificationID", notificationID).putExtra("body", body));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstStartRegistersWithGcmAndEnablesNotifications() {
		launchHome();
		assertTrue(waitFor(() -> !prefs().getDeviceToken().isEmpty()));
		String token = prefs().getDeviceToken();
		// Registration stores the app version alongside the token, and standIn records the device
		// as enabled. A second launch keeps the same token.
		assertEquals(1, prefs().getAppVersion());
		assertTrue(waitFor(() -> Boolean.TRUE.equals(standIn.devices.get(token))));

		launchHome();
		assertEquals(token, prefs().getDeviceToken());
	}

	@Test
	public void messageInFrontOnAnotherScreenAsksAndYesOpensTheList() {
		HomeActivity home = launchHome();
		// Pauses and stops Home, as Android does when another screen covers it.
		homeController.pause().stop();
		CollectionsActivity collections = openFromMenu(home, R.id.leftmenu_collections);

		push("12-News", "New product launched");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New product launched", shadowOf(ask).getTitle().toString());
		// popupOpen is the flag on the app object that is set while the push dialog is up. The
		// second push below shows that pushes are dropped meanwhile.
		assertTrue(((BaseApp) app).popupOpen);
		push("13-Update", "Ignored while the dialog is open");
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(((BaseApp) app).popupOpen);
		// Yes does not open the list directly. It asks HomeActivity with start=news, and Home then
		// starts NewsActivity; no system notification is posted.
		Intent toHome = shadowOf(collections).getNextStartedActivity();
		assertEquals(HomeActivity.startActivity.news, toHome.getSerializableExtra("start"));
		homeController.newIntent(toHome);
		assertEquals(NewsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	@Test
	public void messageOnTheMatchingListDoesNothing() {
		HomeActivity home = launchHome();
		homeController.pause().stop();
		click(home, R.id.viewallrecentactivity);
		follow(home);

		// The News list is in front, matching this News push, so neither a dialog nor a
		// notification appears.
		push("12-News", "Already on the news");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	@Test
	public void messageInTheBackgroundPostsANotificationThatOpensTheListFromANewHome() {
		HomeActivity home = launchHome();
		homeController.pause().stop();
		click(home, R.id.viewallrecentactivity);
		ActivityController<NewsActivity> news = follow(home);
		news.pause().stop();

		// With every activity stopped, the push becomes notification id 1. Its title is the body,
		// and its tap intent carries start=updates.
		push("7-Update", "Your collection changed");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		android.app.Notification posted = shadowOf(notificationManager()).getNotification(1);
		assertEquals("Your collection changed", shadowOf(posted).getContentTitle().toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.startActivity.updates, open.getSerializableExtra("start"));

		// Home was closed with Back: the tap creates a new one
		homeController.destroy();
		// A fresh HomeActivity built from the tap intent still goes on to start UpdatesActivity.
		HomeActivity newHome = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		assertEquals(UpdatesActivity.class.getName(), shadowOf(newHome).getNextStartedActivity().getComponent().getClassName());
	}
}
