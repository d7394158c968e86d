/*
 * Builds rows with NotificationArrayAdapter for notifications of three types and checks what each
 * row shows: a long news description stripped of its tags and cut short, and a date label whose
 * wording depends on the type.
 */
package com.cylefen.android;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylefen.android.service.Notification;
import com.versico.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationArrayAdapterTest {

	/**
	 * Only type and description vary between rows; everything else is fixed, with Viewed true, so
	 * any difference between rows comes from those two.
	 */
	private static Notification note(Notification.Notification_Type type, String description) {
		Notification n = new Notification();
		n.Type = type;
		n.OriginalType = Notification.Notification_Type.Notification_Type_News;
		n.Title = "T";
		n.DataTable = "News";
		n.Description = description;
		n.Updated = new Date();
		n.Viewed = true;
		return n;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsCutLongTextAndSayWhatTheDateMeans() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// 620 x's are wrapped in <b> tags. The 503 asserted below is 500 kept characters plus
		// "...", which shows the tags are gone and the text is cut.
		char[] longText = new char[620];
		Arrays.fill(longText, 'x');
		NotificationArrayAdapter adapter = new NotificationArrayAdapter(activity, R.layout.listcell_news, Arrays.asList(
				note(Notification.Notification_Type.Notification_Type_News, "<b>" + new String(longText) + "</b>"),
				note(Notification.Notification_Type.Notification_Type_Update, ""),
				note(Notification.Notification_Type.Notification_Type_Collection, "")));
		FrameLayout parent = new FrameLayout(activity);

		View news = adapter.getView(0, null, parent);
		assertEquals(503, text(news, R.id.description).length());
		assertTrue(text(news, R.id.description).endsWith("x..."));
		// Rows 1 and 2 have empty descriptions. An Update row labels its date Modified, and a
		// Collection row labels it Created and hides the description.
		assertTrue(text(adapter.getView(1, null, parent), R.id.date).startsWith("Modified: "));
		View collection = adapter.getView(2, null, parent);
		assertTrue(text(collection, R.id.date).startsWith("Created: "));
		assertEquals(View.GONE, collection.findViewById(R.id.description).getVisibility());
	}
}
