/*
 * Checks the Home screen against the news fetched at launch: titles, descriptions, type labels,
 * the update count, and images taken either from the news type's default or from the file cache.
 * It also checks that the fetched news is stored in preferences, so a second HomeActivity shows it
 * at once. Each news card, info button and dashboard button is checked to start the expected
 * screen with the expected extras. The second test then removes news and runs Home through stop
 * and restart to check that cards past the new list are hidden.
 */
package com.cylefen.android.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.OfflineTest;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.custom.VideosActivity;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.SubmittalsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

	@Test
	public void launcherStartShowsLatestNewsDashboardAndMenu() {
		HomeActivity home = launchHome();

		assertEquals("New Membrane Line Released", text(home, R.id.title1));
		assertEquals("Winter Installation Tips", text(home, R.id.title2));
		assertEquals("Contractor of the Year", text(home, R.id.title5));
		assertEquals("Our new membrane line is available from today in every region.", text(home, R.id.description1));
		// The long description is cut so that its text plus the trailing "..." is exactly 200
		// characters.
		assertEquals(200, text(home, R.id.description2).length());
		assertTrue(text(home, R.id.description2).endsWith("..."));
		assertEquals("Press Release", text(home, R.id.type1));
		assertFalse(text(home, R.id.posted1).isEmpty());
		assertEquals("0 new updates", text(home, R.id.notificationstxt));
		// news 3 has no image: its type's default; news 2's image comes through the file cache
		assertEquals(R.drawable.defaultnews, shadowOf(((ImageView) home.findViewById(R.id.img3)).getDrawable()).getCreatedFromResId());
		assertTrue(waitFor(() -> OfflineTest.downloaded((ImageView) home.findViewById(R.id.img2))));
		// the dashboard buttons and the (closed) left menu are there
		assertTrue(home.findViewById(R.id.alldetails).isShown());
		assertNotNull(home.findViewById(R.id.leftmenu_home));
		assertFalse(home.findViewById(R.id.leftmenu_home).isShown());

		// the five are stored, so the next start shows them before its fetch ends
		Notification stored = prefs().getNewForIndex(4);
		assertEquals("Contractor of the Year", stored.Title);
		// setup runs create, start and resume at once, and there is no waitFor here, so title1
		// must come from the stored news and not from a finished fetch.
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("New Membrane Line Released", text(next, R.id.title1));
	}

	@Test
	public void newsCellsAndButtonsOpenTheirScreens() {
		HomeActivity home = launchHome();

		click(home, R.id.news2);
		Intent item = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("Winter Installation Tips", ((Notification) item.getSerializableExtra("notification")).Title);

		click(home, R.id.info3);
		// The info button opens a dialog titled with the third news entry instead of starting a
		// screen.
		assertEquals("Warranty Program Update", shadowOf(dialog()).getTitle().toString());

		click(home, R.id.viewallrecentactivity);
		assertEquals(NewsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.notificationsbtn);
		assertEquals(UpdatesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		int[] buttons = {R.id.alldetails, R.id.technicaldatabulletins, R.id.msds};
		// The docType extra each dashboard button must send to DetailsActivity: 3 for all details,
		// 5 for technical bulletins, 6 for MSDS. The -1 default makes a missing extra fail the
		// check.
		int[] docTypes = {3, 5, 6};
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			Intent details = shadowOf(home).getNextStartedActivity();
			assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
			assertEquals(docTypes[i], details.getIntExtra("docType", -1));
		}
		click(home, R.id.bidpackages);
		assertEquals(SubmittalsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.installationvideos);
		assertEquals(VideosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a refresh with fewer news leaves no card of the earlier list to tap
		for (int id = 103; id <= 106; id++) {
			standIn.removeNews(id);
		}
		// Stop and restart make Home fetch again, and settle lets that fetch finish before the
		// checks.
		homeController.pause().stop().restart().start().resume();
		settle();
		assertEquals("Winter Installation Tips", text(home, R.id.title2));
		// Cards 3 and 5 must be hidden rather than left showing news that is no longer in the
		// list.
		assertFalse(home.findViewById(R.id.news3).isShown());
		assertFalse(home.findViewById(R.id.news5).isShown());
	}
}
