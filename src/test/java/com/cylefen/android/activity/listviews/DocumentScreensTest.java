/*
 * Walks the document screens from Home: Product Details, Technical Bulletins and MSDS lists,
 * product lines and their groups, bid packages and their collections, video categories and the
 * help video. Each test checks row counts, titles and the HTML loaded at the end. The list screens
 * have a "View all" header at adapter position 1, after the pull-to-refresh row. Clicking it opens
 * a screen with the longer list, while the later row clicks still act on the first screen.
 */
package com.cylefen.android.activity.listviews;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.HelpActivity;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.custom.VideosActivity;
import com.versico.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentScreensTest extends AppTestBase {

	/**
	 * The list's own "View all" header, the one after the pull-to-refresh row.
	 */
	private static void clickViewAll(Activity activity) {
		// performClick runs the click listener set on the header view itself, not the list's item
		// listener, so the list needs no layout.
		View header = list(activity).getAdapter().getView(1, null, list(activity));
		header.performClick();
	}

	private static String loadedHtml(ViewItemActivity item) {
		return shadowOf((WebView) item.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void detailsShowProductLinesGroupsAndDocumentsOfEachDocType() {
		HomeActivity home = launchHome();
		int[] buttons = {R.id.technicaldatabulletins, R.id.msds};
		String[] headings = {"Technical Bulletins", "MSDS"};
		String[] lines = {"EPDM Bulletins", "EPDM Safety Data"};
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			DetailsActivity details = open(home);
			assertEquals(headings[i], text(details, R.id.pageTitle));
			// Bulletins and MSDS show one product line each, while Product Details shows two and
			// its View all shows four.
			assertEquals(1, rows(list(details)));
			assertEquals(lines[i], rowTitle(list(details), 0));
		}

		click(home, R.id.alldetails);
		DetailsActivity details = open(home);
		assertEquals("Product Details", text(details, R.id.pageTitle));
		assertEquals(2, rows(list(details)));
		clickViewAll(details);
		assertEquals(4, rows(list(open(details))));

		// Row clicks go back to details, whose list is still the short one.
		clickRow(list(details), 0);
		DetailsSubTypeActivity line = open(details);
		assertEquals("EPDM Systems", text(line, R.id.pageTitle));
		assertEquals(2, rows(list(line)));
		assertEquals("Installation Guides", rowTitle(list(line), 1));
		clickViewAll(line);
		assertEquals(3, rows(list(open(line))));

		clickRow(list(line), 0);
		CollectionItemsActivity group = open(line);
		assertEquals("Spec Sheets", text(group, R.id.pageTitle));
		// The subtitle joins the doc type heading and the product line with " - ".
		assertEquals("Product Details - EPDM Systems", text(group, R.id.pageSubTitle));
		assertEquals(2, rows(list(group)));
		clickRow(list(group), 1);
		ViewItemActivity item = open(group);
		assertEquals("EPDM Flashing Spec", text(item, R.id.pageTitle));
	}

	@Test
	public void bidPackagesOpenTheirCollectionsAndItems() {
		HomeActivity home = launchHome();
		click(home, R.id.bidpackages);
		SubmittalsActivity packages = open(home);
		assertEquals("School Reroof Package", rowTitle(list(packages), 0));

		clickRow(list(packages), 0);
		SubmittalCollectionsActivity collections = open(packages);
		// The package holds a single collection, whose two items are the submittal documents.
		assertEquals(1, rows(list(collections)));
		clickRow(list(collections), 0);
		CollectionItemsActivity items = open(collections);
		assertEquals("Submittal Documents", text(items, R.id.pageTitle));
		assertEquals(2, rows(list(items)));
		clickRow(list(items), 0);
		assertEquals("EPDM Spec Sheet", text(open(items), R.id.pageTitle));
	}

	@Test
	public void videosOpenByCategoryOrAllAndPlayTheEmbed() {
		HomeActivity home = launchHome();
		click(home, R.id.installationvideos);
		VideosActivity videos = open(home);
		// Two categories are shown and View all lists three rows; row 0 is a category with two
		// videos.
		assertEquals(2, rows(list(videos)));
		clickViewAll(videos);
		assertEquals(3, rows(list(open(videos))));

		clickRow(list(videos), 0);
		CollectionItemsActivity category = open(videos);
		assertEquals(2, rows(list(category)));
		clickRow(list(category), 0);
		// The first video's page embeds its video and includes its description.
		String html = loadedHtml(open(category));
		assertTrue(html, html.contains("youtube.com/embed/SeamBasic01"));
		assertTrue(html.contains("How to make a seam."));
	}

	@Test
	public void helpShowsTheHelpVideoAndDescription() {
		HomeActivity home = launchHome();
		// The video tutorial entry sits in the videos section, which starts folded, so the section
		// is unfolded before the menu is closed again.
		click(home, R.id.leftbar_topbutton);
		click(home, R.id.leftmenu_videos);
		click(home, R.id.leftbar_topbutton);
		HelpActivity help = openFromMenu(home, R.id.leftmenu_video_tutorial);
		String html = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("youtube.com/embed/HelpVideo01?"));
		// '#' and '%' are handed on as written, not read as URL escapes
		assertTrue(html, html.contains("<p style='color:#005B96; width:100%'>A tour of the app.</p>"));
	}
}
