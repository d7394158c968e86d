/*
 * Tests how Notification reads the service's JSON, how it picks a default image, and its equality
 * and JSON encoding, along with the list encoding of CollectionUpdate. json() builds an object
 * with every key Notification reads, so each test can vary only the codes it checks.
 */
package com.cylefen.android.service;

import com.versico.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private static String json(int id, String dataTable, int type, int originalType, int fileType, String fileUrl, String updated) throws Exception {
		JSONObject n = new JSONObject().put("ObjectID", id).put("Type", type).put("OriginalType", originalType).put("Document_Type", 1)
				.put("FileType", fileType).put("zOrder", 0).put("DocType", 3).put("SubscribedNotification", false).put("Viewed", true)
				.put("Updated", updated);
		// Each string key is filled with its own name plus the id, for example Title1 for id 1, so
		// a parsed field can be checked by value.
		for (String key : new String[] {"SubDocType", "Title", "Category", "Description", "DescriptionNoHtml", "ImageUrl", "ImageUrl2x", "Link", "SubType"}) {
			n.put(key, key + id);
		}
		return n.put("DataTable", dataTable).put("FileUrl", fileUrl).toString();
	}

	private static Notification note(int type, int originalType, int fileType, String fileUrl) throws Exception {
		// Fixes id 1, DataTable T and a zero date, so only the type codes and FileUrl vary between
		// calls.
		return new Notification(json(1, "T", type, originalType, fileType, fileUrl, "/Date(0-0000)/"));
	}

	@Test
	public void parsesEveryKeyAndTakesTheOffsetOffTheDate() throws Exception {
		// Type 99 is out of range and reads as None. The date is 86400000 ms with offset -0500,
		// and the test expects 86400000 - 5 * 3600000 = 68400000.
		Notification n = new Notification(json(7, "News", 99, 2, 5, "x", "/Date(86400000-0500)/"));
		assertEquals(7, n.ObjectID);
		assertEquals(Notification.Notification_Type.Notification_Type_None, n.Type);
		assertEquals(Notification.Notification_Type.Notification_Type_Collection, n.OriginalType);
		assertEquals(Notification.Notification_File_Type.Notification_File_Type_Course, n.FileType);
		assertEquals("SubType7", n.SubType);
		assertTrue(n.Viewed);
		assertEquals(86400000L - 5 * 3600000L, n.Updated.getTime());

		// file and document type codes newer than the app's read as None and Post; the rest parses
		ArrayList<Notification> newer = Notification.arrayFromJSON("[" + new JSONObject(json(8, "News", 1, 0, 99, "x", "/Date(0-0000)/")).put("Document_Type", 99) + "]");
		assertEquals(Notification.Notification_File_Type.Notification_File_Type_None, newer.get(0).FileType);
		assertEquals(Notification.Notification_Document_Type.Notification_Document_Type_Post, newer.get(0).Document_Type);
		assertEquals("SubType8", newer.get(0).SubType);
	}

	@Test
	public void defaultImageFollowsOriginalTypeThenTypeThenFileType() throws Exception {
		// OriginalType 1 gives the news image even though Type is 7. With OriginalType 0, Type 2
		// picks the public or private collection image by FileUrl "True" or "False", and Type 3
		// gives the document image. Type 0 falls through to FileType: 3 gives the gallery image
		// and 1 the media image. Type 6 with FileType 4 gives the content image.
		assertEquals(R.drawable.defaultnews, note(7, 1, 0, "").getDefaultImageID());
		assertEquals(R.drawable.defaultcollections, note(2, 0, 0, "True").getDefaultImageID());
		assertEquals(R.drawable.defaultcollections_private, note(2, 0, 0, "False").getDefaultImageID());
		assertEquals(R.drawable.defaultdocument, note(3, 0, 0, "").getDefaultImageID());
		assertEquals(R.drawable.defaultgallery, note(0, 0, 3, "").getDefaultImageID());
		assertEquals(R.drawable.defaultmedia, note(0, 0, 1, "").getDefaultImageID());
		assertEquals(R.drawable.defaultcontent, note(6, 0, 4, "").getDefaultImageID());
	}

	@Test
	public void equalityJsonStringAndCollectionUpdates() throws Exception {
		// a and b share ObjectID 5 and DataTable Documents but differ in types and date, and are
		// expected to be equal. c differs only in DataTable and is expected not to be.
		Notification a = new Notification(json(5, "Documents", 6, 0, 0, "", "/Date(0-0000)/"));
		Notification b = new Notification(json(5, "Documents", 3, 6, 0, "", "/Date(1-0000)/"));
		Notification c = new Notification(json(5, "News", 6, 0, 0, "", "/Date(0-0000)/"));
		assertTrue(a.equals(b));
		assertFalse(a.equals(c));

		a.Title = "Tom & Jerry";
		// The space and ampersand come back form-encoded in the JSON text, as + and %26.
		assertEquals("Tom+%26+Jerry", new JSONObject(a.JSONString()).getString("Title"));

		ArrayList<CollectionUpdate> updates = new ArrayList<CollectionUpdate>();
		assertEquals("[]", CollectionUpdate.listToJSON(updates));
		for (boolean add : new boolean[] {true, false}) {
			CollectionUpdate u = new CollectionUpdate();
			u.n = a;
			u.collection = c;
			u.shouldAdd = add;
			updates.add(u);
		}
		// Each update encodes n, collection and shouldAdd, kept in list order.
		JSONArray sent = new JSONArray(CollectionUpdate.listToJSON(updates));
		assertEquals(2, sent.length());
		assertFalse(sent.getJSONObject(1).getBoolean("shouldAdd"));
		assertEquals("News", sent.getJSONObject(0).getJSONObject("collection").getString("DataTable"));
	}

	@Test
	public void arrayFromJsonKeepsWhatItCouldRead() throws Exception {
		String one = json(1, "News", 1, 0, 0, "", "/Date(0-0000)/");
		// The second element has only ObjectID. It is still kept, with Title left null. Null or
		// unparsable input gives an empty list, not an exception.
		ArrayList<Notification> read = Notification.arrayFromJSON("[" + one + ", {\"ObjectID\": 2}]");
		assertEquals(2, read.size());
		assertEquals("Title1", read.get(0).Title);
		assertEquals(2, read.get(1).ObjectID);
		assertEquals(null, read.get(1).Title);
		assertEquals(0, Notification.arrayFromJSON(null).size());
		assertEquals(0, Notification.arrayFromJSON("not json").size());
	}
}
