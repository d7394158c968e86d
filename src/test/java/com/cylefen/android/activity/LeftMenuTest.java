/*
 * Checks the left menu shared by Home and the list screens. The top button shows and hides the
 * menu, and section headers fold and unfold their entries. An entry either only closes the menu,
 * when it names the current screen, or sends Home an intent with a "start" extra, and Home then
 * starts the chosen screen. homeOpensEveryStartValue hands each startActivity value straight to
 * Home through newIntent. The last test checks that Home's menu still answers after Home was
 * stopped, or only paused, while a list was open. Visibility is read with isShown, which is false
 * when any ancestor is hidden, so a folded section hides its entries.
 */
package com.cylefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.custom.VideosActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.DetailsSubTypeActivity;
import com.cylefen.android.activity.listviews.FavoritesActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.SubmittalsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeftMenuTest extends AppTestBase {

	@Test
	public void topButtonOpensAndClosesTheMenuAndSectionsFold() {
		HomeActivity home = launchHome();
		// Looked up once and checked again after each click. It belongs to the dashboard section,
		// so it follows both the menu and that section's fold.
		View entry = home.findViewById(R.id.leftmenu_updates);

		click(home, R.id.leftbar_topbutton);
		assertTrue(entry.isShown());
		// Dashboard is a section header: the first click folds its entries, including updates, and
		// the second unfolds them.
		click(home, R.id.leftmenu_dashboard);
		assertFalse(entry.isShown());
		click(home, R.id.leftmenu_dashboard);
		assertTrue(entry.isShown());
		// videos starts folded
		assertFalse(home.findViewById(R.id.leftmenu_installationvideos).isShown());
		click(home, R.id.leftmenu_videos);
		assertTrue(home.findViewById(R.id.leftmenu_installationvideos).isShown());
		// Documents and settings start unfolded, so a single click hides msds and contact.
		click(home, R.id.leftmenu_documents);
		assertFalse(home.findViewById(R.id.leftmenu_msds).isShown());
		click(home, R.id.leftmenu_settings);
		assertFalse(home.findViewById(R.id.leftmenu_contact).isShown());

		click(home, R.id.leftbar_topbutton);
		assertFalse(entry.isShown());
	}

	@Test
	public void entriesOpenTheirScreensThroughHomeOrCloseTheMenu() {
		HomeActivity home = launchHome();
		click(home, R.id.viewallrecentactivity);
		NewsActivity news = open(home);

		click(news, R.id.leftbar_topbutton);
		click(news, R.id.leftmenu_activity_stream);
		// The activity stream entry names the news screen itself, so nothing is started and the
		// menu closes.
		assertNull(shadowOf(news).getNextStartedActivity());
		assertFalse(news.findViewById(R.id.leftmenu_home).isShown());

		click(news, R.id.leftbar_topbutton);
		click(news, R.id.leftmenu_collections);
		Intent toHome = shadowOf(news).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP makes Android hand the intent to the existing Home through
		// onNewIntent instead of creating a new Home.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toHome.getFlags());
		// Robolectric only records started intents, so the intent is delivered to Home here by
		// hand, and Home then starts Collections.
		homeController.newIntent(toHome);
		assertEquals(CollectionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		click(news, R.id.leftmenu_contact);
		Intent browser = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.company.example/contact.aspx", browser.getDataString());

		// on Product Details, MSDS opens MSDS; there MSDS only closes the menu and bid packages
		// still opens bid packages
		click(home, R.id.alldetails);
		DetailsActivity details = open(home);
		DetailsActivity msds = openFromMenu(details, R.id.leftmenu_msds);
		// From Product Details the msds entry starts a new DetailsActivity with the MSDS doc type.
		assertEquals(HomeActivity.MSDS, msds.getIntent().getIntExtra("docType", -1));
		click(msds, R.id.leftbar_topbutton);
		click(msds, R.id.leftmenu_msds);
		assertNull(shadowOf(msds).getNextStartedActivity());
		click(msds, R.id.leftbar_topbutton);
		click(msds, R.id.leftmenu_bidpackages);
		// On the MSDS screen, bid packages still goes through Home, with submittals in the "start"
		// extra.
		assertEquals(HomeActivity.startActivity.submittals, shadowOf(msds).getNextStartedActivity().getSerializableExtra("start"));
	}

	@Test
	public void homeOpensEveryStartValue() {
		HomeActivity home = launchHome();
		Object[][] starts = {
				{HomeActivity.startActivity.collections, CollectionsActivity.class},
				{HomeActivity.startActivity.favorites, FavoritesActivity.class},
				{HomeActivity.startActivity.details, DetailsActivity.class},
				{HomeActivity.startActivity.technicalbulletins, DetailsActivity.class},
				{HomeActivity.startActivity.msds, DetailsActivity.class},
				{HomeActivity.startActivity.submittals, SubmittalsActivity.class},
				{HomeActivity.startActivity.settings, SettingsActivity.class},
				{HomeActivity.startActivity.login, LoginActivity.class},
				{HomeActivity.startActivity.help, HelpActivity.class},
				{HomeActivity.startActivity.news, NewsActivity.class},
				{HomeActivity.startActivity.updates, UpdatesActivity.class},
				{HomeActivity.startActivity.videos, VideosActivity.class},
		};
		for (Object[] start : starts) {
			homeController.newIntent(new Intent(home, HomeActivity.class).putExtra("start", (HomeActivity.startActivity) start[0]));
			Intent opened = shadowOf(home).getNextStartedActivity();
			// The start value's name is the assertion message, so a failure shows which value
			// opened the wrong screen.
			assertEquals(start[0].toString(), ((Class<?>) start[1]).getName(), opened.getComponent().getClassName());
		}

		// collectionitems also needs an "id" extra; the check below shows that id 301 opens the
		// product line titled "EPDM Systems".
		homeController.newIntent(new Intent(home, HomeActivity.class).putExtra("start", HomeActivity.startActivity.collectionitems).putExtra("id", 301));
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsSubTypeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("EPDM Systems", ((Notification) opened.getSerializableExtra("notification")).Title);
	}

	@Test
	public void menuOfHomeStillWorksAfterComingBackFromAList() {
		HomeActivity home = launchHome();
		click(home, R.id.viewallrecentactivity);
		// Home is stopped before the list is followed, as in forward navigation. The list is then
		// destroyed and Home restarted, as after Back.
		homeController.pause().stop();
		ActivityController<Activity> news = follow(home);
		news.pause().stop().destroy();
		homeController.restart().start().resume();

		click(home, R.id.leftbar_topbutton);
		assertTrue(home.findViewById(R.id.leftmenu_home).isShown());
		click(home, R.id.leftmenu_home);
		assertFalse(home.findViewById(R.id.leftmenu_home).isShown());

		// back from a list before Home was stopped, Home's button still works Home's menu
		click(home, R.id.viewallrecentactivity);
		// Second case: Home is only paused, never stopped, while the list lives and is destroyed,
		// and is then resumed.
		homeController.pause();
		follow(home).pause().stop().destroy();
		homeController.resume();
		click(home, R.id.leftbar_topbutton);
		assertTrue(home.findViewById(R.id.leftmenu_home).isShown());
	}
}
