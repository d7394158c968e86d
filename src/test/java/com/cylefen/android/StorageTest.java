/*
 * Checks FileCache and Preferences against Robolectric's storage. It covers file names under the
 * external cache directory; writing, reading and clearing cached files; refusal when storage is
 * not writable; and notifications stored and read back. It also checks HtmlStripper's tag
 * stripping and entity decoding.
 */
package com.cylefen.android;

import android.app.Activity;
import android.os.Environment;

import com.cylefen.android.service.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file cache and the stored preferences that the lists and the home screen read back.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Preferences is a singleton that would otherwise carry over from an earlier test in the
		// same run. Clearing it makes getInstance build a new one.
		java.lang.reflect.Field instance = Preferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void cacheJoinsNamesReadsFilesAndClearsOnlyJson() throws Exception {
		String dir = activity.getExternalCacheDir().getAbsolutePath();
		// A leading slash in the name does not double the separator.
		assertEquals(dir + "/a.json", FileCache.getCacheFileName(activity, "/a.json"));

		FileCache fc = new FileCache();
		String json = FileCache.getCacheFileName(activity, "a.json");
		fc.writeToCache(activity, json, "[1,\n2]");
		// The written newline is gone from the string read back, and a file that does not exist
		// reads as null.
		assertEquals("[1,2]", fc.readCacheString(activity, json));
		assertNull(fc.readCacheString(activity, FileCache.getCacheFileName(activity, "missing.json")));

		File image = new File(FileCache.getCacheFileName(activity, "b.png"));
		new FileWriter(image).close();
		// Only .json files are removed; the empty png beside them stays.
		fc.clearJSONCache(activity);
		assertFalse(new File(json).exists());
		assertTrue(image.exists());
	}

	@Test
	public void withoutStorageNothingIsWrittenAndTheUserIsTold() {
		// The file name is taken while storage is still mounted. Once storage is removed, the
		// write is skipped, nothing is created, and an alert carries the no-storage message.
		String f = FileCache.getCacheFileName(activity, "c.json");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new FileCache().writeToCache(activity, f, "x");
		assertFalse(new File(f).exists());
		assertEquals(activity.getString(com.versico.android.R.string.error_no_external_storage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// Read-only storage also counts as unusable.
		assertFalse(new FileCache().checkFileSystem(activity));
	}

	@Test
	public void storedNewsReadBackAndViewedDependsOnTheUpdateTime() {
		Preferences prefs = Preferences.getInstance(activity);
		// An index that was never stored reads as null.
		assertNull(prefs.getNewForIndex(0));

		Notification n = new Notification();
		n.Title = "Stored";
		n.DataTable = "News";
		n.ObjectID = 9;
		n.SubscribedNotification = true;
		n.Updated = new Date(5000);
		n.Type = Notification.Notification_Type.Notification_Type_News;
		n.FileType = Notification.Notification_File_Type.Notification_File_Type_Link;
		n.Document_Type = Notification.Notification_Document_Type.Notification_Document_Type_Post;
		prefs.setNews(n, 0);
		Notification back = prefs.getNewForIndex(0);
		assertEquals("Stored", back.Title);
		assertEquals(5000, back.Updated.getTime());
		assertEquals(Notification.Notification_File_Type.Notification_File_Type_Link, back.FileType);
		// Description was never set, and it comes back as an empty string.
		assertEquals("", back.Description);

		prefs.setViewedNotification(n);
		assertTrue(prefs.isViewedNotificaiton(n));
		// Viewed is tied to the update time: the same notification with Updated moved from 5000 to
		// 6000 ms counts as not viewed.
		n.Updated = new Date(6000);
		assertFalse(prefs.isViewedNotificaiton(n));
	}

	@Test
	public void htmlIsStrippedAndEntitiesDecoded() {
		// The style block goes together with its content, tags and line breaks are removed, and
		// entities are left encoded.
		assertEquals("a &amp; b", HtmlStripper.StripTagsCharArray("<style>p{color:red}</style><p>a &amp; b</p>\n\r"));
		// Named, decimal and hex references are all decoded. The &lt; that &amp;lt; first becomes
		// is decoded again into <. An unknown entity is left as written, and null passes through
		// as null.
		assertEquals("<AB> & &bogus;", HtmlStripper.UnescapeHtml("&amp;lt;&#65;&#x42;&gt; &amp; &bogus;"));
		assertNull(HtmlStripper.UnescapeHtml(null));
	}
}
