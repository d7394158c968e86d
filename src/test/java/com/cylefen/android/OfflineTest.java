/*
 * Runs the app with the service stopped and checks what it falls back on. Lists and images are
 * read from a cache filled on an earlier online run; when nothing was cached, lists are empty and
 * the count is zero. Only one Network Error dialog appears, however many requests fail. Each test
 * stops standIn at a different point: before launch, between two launches, or mid-session.
 */
package com.cylefen.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylefen.android.activity.HelpActivity;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.DetailsSubTypeActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTestBase {

	/**
	 * Goes from Home to all details, then to the first row, then to the product line. Each open
	 * waits for the service to settle, so the returned screen has either its data or its empty
	 * state.
	 */
	private DetailsSubTypeActivity openProductLine(HomeActivity home) {
		click(home, R.id.alldetails);
		DetailsActivity details = open(home);
		clickRow((ListView) details.findViewById(R.id.listView1), 0);
		return open(details);
	}

	/**
	 * A picture from a file, not the type's default image.
	 */
	public static boolean downloaded(ImageView view) {
		// A drawable built from a resource id reports that id, so a BitmapDrawable reporting -1
		// was decoded from somewhere other than a resource.
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	private long networkDialogs() {
		// Every shown dialog is cast to AlertDialog, so a dialog of any other kind here throws
		// ClassCastException.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> "Network Error".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))).count();
	}

	@Test
	public void withTheServiceDownListsAndImagesComeFromTheCache() throws Exception {
		// The online run downloads the image and opens the product line, so both reach the cache
		// that the second launch reads.
		HomeActivity online = launchHome();
		assertTrue(waitFor(() -> downloaded((ImageView) online.findViewById(R.id.img2))));
		openProductLine(online);

		standIn.stop();
		// a new start: the app's singletons begin again
		for (Class<?> c : new Class<?>[] {Service.class, Preferences.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Clearing the singletons makes this launch start with no in-memory data, so the title,
		// image and groups below can only come from the cache.
		HomeActivity home = launchHome();
		assertEquals(1, networkDialogs());
		assertEquals("New Membrane Line Released", text(home, R.id.title1));
		assertTrue(waitFor(() -> downloaded((ImageView) home.findViewById(R.id.img2))));

		DetailsSubTypeActivity line = openProductLine(home);
		ListView groups = (ListView) line.findViewById(R.id.listView1);
		assertEquals(2, rows(groups));
		assertEquals("Spec Sheets", rowTitle(groups, 0));
		// failing again within the hour shows no second dialog
		assertEquals(1, networkDialogs());
	}

	@Test
	public void firstStartWithoutNetworkOrCacheShowsNoUpdatesAndEmptyLists() throws Exception {
		standIn.stop();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		homeController = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
		HomeActivity home = homeController.get();
		// launchHome is not used because its settle waits for notifications to become non-null.
		// Here the test waits instead for the single dialog and for updating to end.
		assertTrue(waitFor(() -> networkDialogs() == 1 && !Service.getInstance(app).isUpdating()));
		assertEquals(home.getString(R.string.home_notifications_count, 0), text(home, R.id.notificationstxt));

		click(home, R.id.viewallrecentactivity);
		// NewsActivity is built directly from the started intent and then waited on. With nothing
		// cached, it shows the no-results text.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> !Service.getInstance(app).isUpdating()));
		assertEquals(news.getString(R.string.ptr_no_results), text(news, R.id.loading));

		click(news, R.id.leftbar_topbutton);
		click(news, R.id.leftmenu_videos);
		click(news, R.id.leftmenu_video_tutorial);
		homeController.newIntent(shadowOf(news).getNextStartedActivity());
		// The menu goes through HomeActivity, which starts HelpActivity. With no data, its web
		// view is never given HTML to load.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> !Service.getInstance(app).isUpdating()));
		assertNull(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());

		// a push for a product line's items, tapped with nothing loaded, opens nothing
		homeController.newIntent(new Intent(home, HomeActivity.class).putExtra("start", HomeActivity.startActivity.collectionitems).putExtra("id", 301));
		assertTrue(waitFor(() -> !Service.getInstance(app).isUpdating()));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void withTheServiceDownANewProductLineShowsNoGroupsAndAFavoriteKeepsItsIcon() throws Exception {
		signIn(1);
		HomeActivity home = launchHome();
		click(home, R.id.news1);
		ViewItemActivity item = open(home);
		standIn.stop();

		DetailsSubTypeActivity line = openProductLine(home);
		assertEquals(0, rows((ListView) line.findViewById(R.id.listView1)));
		assertEquals(line.getString(R.string.ptr_no_results), text(line, R.id.loading));
		assertEquals(1, networkDialogs());

		Button favorite = (Button) item.findViewById(R.id.btnBottomFavorite);
		click(item, R.id.btnBottomFavorite);
		assertTrue(waitFor(() -> !Service.getInstance(app).isUpdating()));
		// Index 1 of the compound drawables is the top one. It shows favorite_on even though the
		// service is down.
		assertEquals(R.drawable.favorite_on, shadowOf(favorite.getCompoundDrawables()[1]).getCreatedFromResId());
	}
}
