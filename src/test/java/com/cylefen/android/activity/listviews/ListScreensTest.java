package com.cylefen.android.activity.listviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListScreensTest extends AppTestBase {

	/**
	 * Gives the background colour of a data row. The header count is added so that row 0 is the
	 * first item below any headers. The row's view is asked of the adapter with no view to reuse,
	 * not read from the screen.
	 */
	private static int background(ListView list, int row) {
		return ((ColorDrawable) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.cellbackground).getBackground()).getColor();
	}

	/**
	 * The login screen is asked of HomeActivity through its "start" extra.
	 */
	private void assertTapOpensLogin(Activity screen) {
		click(screen, R.id.loading);
		Intent toHome = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.startActivity.login, toHome.getSerializableExtra("start"));
	}

	@Test
	public void updatesAreMarkedViewedAndOpenByTheirOriginalType() {
		signIn(1);
		HomeActivity home = launchHome();
		click(home, R.id.notificationsbtn);
		UpdatesActivity updates = open(home);
		ListView list = list(updates);
		assertEquals(4, rows(list));
		// Row 1 is an unviewed update and carries the new-row colour. Row 3 is plain opaque white,
		// 0xFFFFFFFF.
		assertEquals(app.getResources().getColor(R.color.new_row_background), background(list, 1));
		assertEquals(0xFFFFFFFF, background(list, 3));

		// Opening an update of a collection shows that collection's items and reports the update
		// as viewed to the service. Once that is done, the row drops back to white.
		clickRow(list, 1);
		Activity collection = open(updates);
		assertTrue(collection instanceof CollectionItemsActivity);
		assertEquals("EPDM Installation Guide", rowTitle(list(collection), 0));
		// The report is asynchronous, so this polls. viewed.get(1) is null until user 1's first
		// view is recorded, hence the null check.
		assertTrue(waitFor(() -> standIn.viewed.get(1) != null && standIn.viewed.get(1).contains("Collections-1102")));
		assertEquals(0xFFFFFFFF, background(list, 1));

		clickRow(list, 2);
		Activity productLine = open(updates);
		assertTrue(productLine instanceof DetailsSubTypeActivity);
		assertEquals(2, rows(list(productLine)));

		clickRow(list, 0);
		assertEquals(ViewItemActivity.class.getName(), shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedOutUpdatesCollectionsAndFavoritesAskToLogin() {
		HomeActivity home = launchHome();
		click(home, R.id.notificationsbtn);
		UpdatesActivity updates = open(home);
		// While signed out, the loading view carries the login prompt in place of rows.
		assertEquals(updates.getString(R.string.ptr_no_results_login), text(updates, R.id.loading));
		assertTapOpensLogin(updates);

		// screen carries forward, so each menu entry is opened from the screen reached before it:
		// updates, then collections, then favourites.
		Activity screen = updates;
		for (int entry : new int[] {R.id.leftmenu_collections, R.id.leftmenu_favorites}) {
			screen = openFromMenu(screen, entry);
			assertEquals(screen.getString(R.string.ptr_must_login), text(screen, R.id.loading));
			assertTapOpensLogin(screen);
		}
	}

	@Test
	public void collectionsOpenTheirItemsAndAnItemWithTheCollectionAsSubtitle() {
		signIn(1);
		HomeActivity home = launchHome();
		CollectionsActivity collections = openFromMenu(home, R.id.leftmenu_collections);
		assertEquals(2, rows(list(collections)));
		assertEquals("My Project", rowTitle(list(collections), 0));

		clickRow(list(collections), 0);
		CollectionItemsActivity items = open(collections);
		assertEquals("My Project", text(items, R.id.pageTitle));
		assertEquals(7, rows(list(items)));

		clickRow(list(items), 1);
		ViewItemActivity item = open(items);
		assertEquals("Project Gallery", text(item, R.id.pageTitle));
		assertEquals("My Project", text(item, R.id.pageSubTitle));

		// A long press opens a dialog titled with that row's item and starts no activity.
		longClickRow(list(items), 0);
		assertEquals("EPDM Spec Sheet", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(items).getNextStartedActivity());

		// a tap after a search opens the row shown, and the search leaves the collection's items whole
		((EditText) items.findViewById(R.id.list_search_field)).setText("roof");
		// The search "roof" leaves two rows. Tapping the second of them must open that shown row,
		// not row 1 of the full list, and the parent passed along still holds all 7 items.
		assertEquals(2, rows(list(items)));
		clickRow(list(items), 1);
		Intent opened = shadowOf(items).getNextStartedActivity();
		assertEquals("Roof Care Checklist", ((Notification) opened.getSerializableExtra("notification")).Title);
		assertEquals(7, ((Notification) opened.getSerializableExtra("parent")).relatedItems.size());
	}

	@Test
	public void favoritesListTheUsersFavoritesAndOpenThem() {
		signIn(1);
		HomeActivity home = launchHome();
		FavoritesActivity favorites = openFromMenu(home, R.id.leftmenu_favorites);
		assertEquals(2, rows(list(favorites)));

		clickRow(list(favorites), 1);
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertEquals(ViewItemActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("New Membrane Line Released", ((Notification) opened.getSerializableExtra("notification")).Title);

		longClickRow(list(favorites), 1);
		chooseItem(dialog(), "Remove Favorite");
		// Removal is asynchronous. The test waits until News-101 leaves user 1's favourites and
		// the service is no longer updating, so the row count reflects the refetched list.
		assertTrue(waitFor(() -> !standIn.favorites.get(1).contains("News-101") && !Service.getInstance(app).isUpdating()));
		assertEquals(1, rows(list(favorites)));
	}
}
