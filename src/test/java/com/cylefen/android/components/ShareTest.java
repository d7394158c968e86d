package com.cylefen.android.components;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.EmailPickerActivity;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

	/**
	 * Turns a list dialog's item labels into plain strings, so the whole menu can be compared as
	 * one array text.
	 */
	private static String[] items(AlertDialog dialog) {
		return Arrays.stream(shadowOf(dialog).getItems()).map(CharSequence::toString).toArray(String[]::new);
	}

	@Test
	public void shareByEmailSendsTheLinkFromTheUsersAddress() {
		signIn(1);
		HomeActivity home = launchHome();
		click(home, R.id.news2);
		ViewItemActivity item = open(home);
		click(item, R.id.btnBottomShare);
		chooseItem(dialog(), "Share via Email");

		EmailPickerActivity email = open(item);
		((EditText) email.findViewById(R.id.emailTo)).setText("carol@example.com");
		click(email, R.id.sendBtn);
		assertTrue(email.isFinishing());
		assertTrue(waitFor(() -> standIn.outbox.size() == 1));
		Map<String, String> sent = standIn.outbox.get(0);
		assertEquals("carol@example.com", sent.get("to"));
		// The sender is the signed-in user's address; it is not typed on this screen.
		assertEquals("alice@example.com", sent.get("from"));
		assertEquals("Winter Installation Tips", sent.get("subject"));
		assertEquals("http://www.company.example/news/102", sent.get("body"));

		click(item, R.id.btnBottomShare);
		chooseItem(dialog(), "Copy URL to Clipboard");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.company.example/news/102", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aPrivateCollectionAsksBeforeItIsShared() {
		signIn(1);
		CollectionsActivity collections = openFromMenu(launchHome(), R.id.leftmenu_collections);
		ListView list = (ListView) collections.findViewById(R.id.listView1);
		// The confirmation for a private collection is added to the activity's content view, so
		// the child count shows it opening and closing.
		ViewGroup content = (ViewGroup) collections.findViewById(android.R.id.content);
		int children = content.getChildCount();

		longClickRow(list, 0);
		assertEquals("[Share, Open, Cancel]", Arrays.toString(items(dialog())));
		chooseItem(dialog(), "Share");
		assertEquals(children + 1, content.getChildCount());
		// Cancel removes the confirmation without sharing anything.
		click(collections, R.id.cancelbtn);
		assertEquals(children, content.getChildCount());

		// Kept so the test can show that the dialog offered after sharing is a new one.
		AlertDialog window = dialog();
		longClickRow(list, 0);
		chooseItem(dialog(), "Share");
		click(collections, R.id.continuebtn);
		assertEquals(children, content.getChildCount());
		// Continue shares collection 1101 for user 1 and then offers the sharing choices.
		assertTrue(waitFor(() -> standIn.shared.get(1).contains(1101)));
		assertEquals("[Share via Email, Copy URL to Clipboard, Cancel]", Arrays.toString(items(dialog())));
		assertTrue(window != dialog());
	}

	@Test
	public void shareWindowOffersShareOpenAndFavoriteEachDoingItsAction() {
		HomeActivity home = launchHome();
		// While signed out, the dialog offers no favourite entry.
		click(home, R.id.info1);
		assertEquals("[Share, Open, Cancel]", Arrays.toString(items(dialog())));

		// as LoginActivity does on a sign-in
		signIn(1);
		// Clearing the cache after signIn makes the service refetch the lists for the signed-in
		// user.
		Service.getInstance(app).clearCache(home);
		settle();
		click(home, R.id.viewallrecentactivity);
		NewsActivity news = open(home);
		ListView list = (ListView) news.findViewById(R.id.listView1);
		longClickRow(list, 0);
		// Row 0 is already one of user 1's favourites, so its entry reads Remove Favorite.
		assertEquals("[Share, Open, Remove Favorite, Cancel]", Arrays.toString(items(dialog())));
		chooseItem(dialog(), "Remove Favorite");
		assertTrue(waitFor(() -> !standIn.favorites.get(1).contains("News-101")));

		longClickRow(list, 1);
		chooseItem(dialog(), "Add Favorite");
		assertTrue(waitFor(() -> standIn.favorites.get(1).contains("News-102")));

		longClickRow(list, 1);
		chooseItem(dialog(), "Open");
		// Open starts an activity whose data is the item's link.
		Intent browser = shadowOf(news).getNextStartedActivity();
		assertEquals("http://www.company.example/news/102", browser.getDataString());

		longClickRow(list, 1);
		chooseItem(dialog(), "Share");
		assertEquals("[Share via Email, Copy URL to Clipboard, Cancel]", Arrays.toString(items(dialog())));

		longClickRow(list, 1);
		chooseItem(dialog(), "Cancel");
		assertNull(shadowOf(news).getNextStartedActivity());
	}
}
