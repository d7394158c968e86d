package com.cylefen.android.service;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.custom.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServiceTest extends AppTestBase {

	private Notification productLine(Service service) {
		for (Notification n : service.notifications) {
			if (n.ObjectID == 301 && n.Type == Notification.Notification_Type.Notification_Type_Details) {
				return n;
			}
		}
		throw new AssertionError("no product line 301");
	}

	@Test
	public void setFollowingFlipsFollowingAndHandsOnTheAnswer() {
		signIn(1);
		HomeActivity home = launchHome();
		Service service = Service.getInstance(home);
		final List<String> answers = new ArrayList<String>();
		IStringResponse responder = new IStringResponse() {
			@Override
			public void gotResponse(String result) {
				answers.add(result);
			}
		};

		service.setFollowing(productLine(service), responder);
		assertTrue(waitFor(() -> answers.size() == 1));
		assertEquals("Following", answers.get(0));
		assertTrue(standIn.following.get(1).contains("ProductLines-301"));
		service.getNotifications(true, home);
		settle();
		assertTrue(productLine(service).SubscribedNotification);

		service.setFollowing(productLine(service), responder);
		assertTrue(waitFor(() -> answers.size() == 2));
		assertEquals("Not following", answers.get(1));
		assertFalse(standIn.following.get(1).contains("ProductLines-301"));
	}

	@Test
	public void setCollectionItemsRightAfterClearCacheSendsTheChange() {
		signIn(1);
		HomeActivity home = launchHome();
		Service service = Service.getInstance(home);
		CollectionUpdate update = new CollectionUpdate();
		// Collection 1102 is taken from the list before the cache is cleared. If the list holds no
		// such collection, update.collection stays null.
		for (Notification n : service.notifications) {
			if (n.ObjectID == 1102 && n.Type == Notification.Notification_Type.Notification_Type_Collection) {
				update.collection = n;
			}
		}
		update.n = productLine(service);
		update.shouldAdd = true;
		ArrayList<CollectionUpdate> list = new ArrayList<CollectionUpdate>();
		list.add(update);

		// the shared list is empty until the refetch answers
		service.clearCache(home);
		service.setCollectionItems(list, null);
		assertTrue(waitFor(() -> standIn.itemsInCollection(1102).contains("ProductLines-301")));
	}

	@Test
	public void failedCallsGiveNullOrTheCacheAndTheDialogAtMostHourly() {
		HomeActivity home = launchHome();
		Service service = Service.getInstance(home);
		standIn.stop();
		final List<ArrayList<Notification>> got = new ArrayList<ArrayList<Notification>>();
		INotificationResponse responder = new INotificationResponse() {
			@Override
			public void gotNotifications(ArrayList<Notification> result) {
				got.add(result);
			}

			@Override
			public ProgressBar progressBar() {
				return new ProgressBar(home);
			}
		};

		// no cached copy of this collection: the responder gets null
		service.getCollectionNotifications(1101, responder, home);
		assertTrue(waitFor(() -> got.size() == 1));
		assertNull(got.get(0));
		assertFalse(service.isUpdating());
		// The first failure shows one dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// the list fetch falls back to notifications.json; no second dialog within the hour
		service.notifications = null;
		service.getNotifications(true, home);
		settle();
		// 14 is the number of items the fallback copy supplies.
		assertEquals(14, service.notifications.size());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.add(Calendar.HOUR_OF_DAY, -2);
		// Moving the last failure two hours back lets the next failure show a second dialog.
		prefs().lastFaildRequest = twoHoursAgo.getTime();
		service.getNotifications(true, home);
		settle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("Network Error", String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
	}
}
