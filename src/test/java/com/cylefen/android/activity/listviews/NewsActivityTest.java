package com.cylefen.android.activity.listviews;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsActivityTest extends AppTestBase {

	/**
	 * Returns the controller rather than the activity, so a test can drive the activity's
	 * lifecycle later.
	 */
	private ActivityController<NewsActivity> openNews() {
		HomeActivity home = launchHome();
		click(home, R.id.viewallrecentactivity);
		return follow(home);
	}

	private void search(NewsActivity news, String text, int expectedRows) {
		((EditText) news.findViewById(R.id.list_search_field)).setText(text);
		// Filtering need not finish at once, so the row count is polled rather than read once.
		assertTrue(waitFor(() -> rows((ListView) news.findViewById(R.id.listView1)) == expectedRows));
	}

	private String openedTitle(NewsActivity news, int row) {
		clickRow((ListView) news.findViewById(R.id.listView1), row);
		android.content.Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(ViewItemActivity.class.getName(), opened.getComponent().getClassName());
		return ((Notification) opened.getSerializableExtra("notification")).Title;
	}

	@Test
	public void listsSearchesAndOpensTheTappedNews() {
		ActivityController<NewsActivity> controller = openNews();
		NewsActivity news = controller.get();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		assertEquals(6, rows(list));
		assertEquals(View.GONE, news.findViewById(R.id.loading).getVisibility());
		assertEquals("Winter Installation Tips", openedTitle(news, 1));

		search(news, "WARRANTY", 1);
		assertEquals("Warranty Program Update", openedTitle(news, 0));

		// With no match there are zero rows, and the loading view shows the no-results text.
		search(news, "nothing like this", 0);
		assertEquals(news.getString(R.string.ptr_no_results), text(news, R.id.loading));

		// back from an item, the search is kept and a tap still opens the row shown
		controller.pause().stop().restart().start().resume();
		settle();
		search(news, "trade", 1);
		assertEquals("Trade Show Schedule", openedTitle(news, 0));

		longClickRow(list, 0);
		assertEquals("Trade Show Schedule", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(news).getNextStartedActivity());
		// An empty search brings back all 6 rows. A touch on row 1's info1 view then opens that
		// row's dialog rather than the item.
		search(news, "", 6);
		touch(row(list, 1).findViewById(R.id.info1), 50);
		assertEquals("Winter Installation Tips", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void pullingDownRefetchesAndShowsTheNewList() throws Exception {
		NewsActivity news = openNews().get();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		standIn.addNews(new JSONObject().put("DataTable", "News").put("ObjectID", 107).put("Title", "Roof Coating Launched").put("Updated", "2026-12-15"));
		long now = SystemClock.uptimeMillis();
		// A down at y=20, a drag to y=400 and a release form the pull gesture. The service must
		// report updating straight after the release.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));

		assertTrue(Service.getInstance(app).isUpdating());
		settle();
		assertEquals(7, rows(list));
		assertEquals("Roof Coating Launched", rowTitle(list, 0));
	}
}
