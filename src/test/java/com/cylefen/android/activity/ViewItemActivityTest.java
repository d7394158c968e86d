/*
 * Checks how ViewItemActivity shows and acts on each kind of item: what its web view loads, the
 * favorite icon, the buttons hidden when signed out, favorite toggling, and the Open button's
 * download, link and missing-file paths. openItem signs in user 1 and walks to the first
 * collection's item list once per test, keeping both screens in fields. Each call clicks a row of
 * that same list, so row numbers follow the order in its comment. Results are read from
 * Robolectric's web view shadow: the last URL, loadData call or loadDataWithBaseURL call.
 */
package com.cylefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.CollectionItemsActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.FavoritesActivity;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewItemActivityTest extends AppTestBase {

	private CollectionsActivity collections;
	/**
	 * Null until the first openItem call; later calls reuse this list, and collections also serves
	 * as a starting point for menu navigation.
	 */
	private CollectionItemsActivity items;

	/**
	 * Alice's "My Project": a PDF document, a Flickr gallery, a course, a link, a content page, a
	 * PDF-type item and a plain item, in that order.
	 */
	private ViewItemActivity openItem(int row) {
		if (items == null) {
			signIn(1);
			HomeActivity home = launchHome();
			collections = openFromMenu(home, R.id.leftmenu_collections);
			clickRow((ListView) collections.findViewById(R.id.listView1), 0);
			items = open(collections);
		}
		clickRow((ListView) items.findViewById(R.id.listView1), row);
		return open(items);
	}

	private static ShadowWebView web(Activity item) {
		return shadowOf((WebView) item.findViewById(R.id.webView));
	}

	private static int favoriteIcon(Activity item) {
		// Index 1 of getCompoundDrawables is the top drawable, whose resource id tells favorite_on
		// from favorite_off.
		return shadowOf(((Button) item.findViewById(R.id.btnBottomFavorite)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void rendersEachFileType() {
		ViewItemActivity pdf = openItem(0);
		// The PDF is shown through an embedded viewer whose url parameter holds the file's address
		// URL-encoded. Only the part before the port is compared.
		assertTrue(web(pdf).getLastLoadedUrl().startsWith("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2F127.0.0.1%3A"));
		assertEquals("My Project", text(pdf, R.id.pageSubTitle));
		assertEquals(R.drawable.favorite_on, favoriteIcon(pdf));

		ViewItemActivity gallery = openItem(1);
		// The gallery HTML arrives after a wait and is loaded with loadData, without a base URL.
		assertTrue(waitFor(() -> web(gallery).getLastLoadData() != null));
		String html = web(gallery).getLastLoadData().data;
		assertTrue(html, html.contains("files/photo2.png' /><br>North elevation"));
		assertTrue(html, html.contains("files/photo3.png' /><br>Completed roof"));
		assertEquals(R.drawable.favorite_off, favoriteIcon(gallery));

		ShadowWebView.LoadDataWithBaseURL course = web(openItem(2)).getLastLoadDataWithBaseURL();
		// With the asset folder as base, the relative openinbrowser.png in the course HTML
		// resolves to an app asset.
		assertEquals("file:///android_asset/", course.baseUrl);
		assertTrue(course.data.contains("files/course.png"));
		assertTrue(course.data.contains("<a href='http://learn.company.example/course/902'><img style='width:200px;' src='openinbrowser.png'"));

		// The link item is loaded as stored, with no scheme; the Open check below expects an http
		// address.
		assertEquals("www.company.example", web(openItem(3)).getLastLoadedUrl());
		assertEquals("<h1>About Us</h1><p>Roofing since 1960.</p>", web(openItem(4)).getLastLoadDataWithBaseURL().data);
		// Row 6 is the plain item; row 5 is left for the missing-file case below.
		html = web(openItem(6)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("files/news3.png' style='float:left;"));
		assertTrue(html.contains("<p>Inspect your roof twice a year.</p>"));
	}

	@Test
	public void signedOutHidesFavoriteAndAdd() {
		HomeActivity home = launchHome();
		click(home, R.id.news1);
		ViewItemActivity item = open(home);
		assertEquals(View.GONE, item.findViewById(R.id.btnBottomFavorite).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.btnBottomAdd).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.subbar).getVisibility());
	}

	@Test
	public void favoriteButtonAddsAndRemovesTheFavorite() {
		ViewItemActivity gallery = openItem(1);
		click(gallery, R.id.btnBottomFavorite);
		assertTrue(waitFor(() -> favoriteIcon(gallery) == R.drawable.favorite_on));
		assertTrue(standIn.favorites.get(1).contains("Content-901"));
		// Reached through the collections screen's menu; the new favorite raises the list to three
		// rows.
		FavoritesActivity favorites = openFromMenu(collections, R.id.leftmenu_favorites);
		assertEquals(3, rows((ListView) favorites.findViewById(R.id.listView1)));

		click(gallery, R.id.btnBottomFavorite);
		assertTrue(waitFor(() -> favoriteIcon(gallery) == R.drawable.favorite_off));
		assertFalse(standIn.favorites.get(1).contains("Content-901"));
	}

	@Test
	public void openDownloadsAPdfOpensLinksAndSaysWhenAFileIsMissing() {
		ViewItemActivity pdf = openItem(0);
		click(pdf, R.id.btnBottomOpen);
		// The first Open on a file not yet cached shows the downloading dialog. Once the file is
		// saved, a chooser wraps an application/pdf view intent for a local file.
		assertEquals(pdf.getString(R.string.file_downloading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(waitFor(() -> shadowOf(pdf).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(pdf).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", view.getType());
		assertTrue(new File(view.getData().getPath()).exists());

		// cached now: it opens at once
		ShadowAlertDialog.reset();
		click(pdf, R.id.btnBottomOpen);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(pdf).getNextStartedActivity().getAction());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ViewItemActivity link = openItem(3);
		click(link, R.id.btnBottomOpen);
		assertEquals("http://www.company.example", shadowOf(link).getNextStartedActivity().getDataString());

		ViewItemActivity missing = openItem(5);
		click(missing, R.id.btnBottomOpen);
		// Row 5 names a file that is not there, so Open shows a toast instead of a dialog.
		assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheDownloadDropsTheResult() {
		ViewItemActivity pdf = openItem(0);
		synchronized (standIn) {
			click(pdf, R.id.btnBottomOpen);
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
			// Runs the main looper's pending work, including the cancel, before the block ends.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		File cached = new File(com.cylefen.android.FileCache.getFileName(standIn.baseUrl() + "files/spec.pdf", pdf));
		// The file still reaches the cache after the cancel, but no viewer is started once work
		// settles.
		assertTrue(waitFor(cached::exists));
		settle();
		assertNull(shadowOf(pdf).getNextStartedActivity());
	}
}
