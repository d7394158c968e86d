package com.loopj.android.http;

import android.os.Looper;

import com.cylefen.android.service.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsyncDownloadTest {

	private ServiceStandIn standIn;
	private final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		standIn = ServiceStandIn.start();
	}

	/**
	 * Runs the download on its own thread and waits for it. It then idles the main looper, so a
	 * callback posted to the main thread has run before the test reads results.
	 */
	private void run(AsyncDownload download) throws InterruptedException {
		Thread t = new Thread(download);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AsyncDownload post(String action, boolean parse) {
		RequestParams params = new RequestParams();
		params.put("userID", "-1");
		return new AsyncDownload(standIn.baseUrl() + "service.ashx?v=2&action=" + action, params, parse) {
			@Override
			protected void onPostExecute(String result, ArrayList<Notification> notes) {
				// The third element records whether the callback ran on the main thread.
				results.add(new Object[] {result, notes, Looper.myLooper() == Looper.getMainLooper()});
			}
		};
	}

	@Test
	public void postsTheFormAndParsesOnlyWhenAsked() throws Exception {
		run(post("getNotificationsForUser", true));
		run(post("getNotificationsForUser", false));
		run(post("noSuchAction", true));

		assertEquals(14, ((ArrayList<?>) results.get(0)[1]).size());
		assertTrue((Boolean) results.get(0)[2]);
		assertTrue(((String) results.get(1)[0]).startsWith("[{"));
		// Without parsing, the text is kept but no list is built.
		assertNull(results.get(1)[1]);
		assertNull(results.get(2)[0]);
		assertNull(results.get(2)[1]);
	}

	@Test
	public void downloadsBytesOrReportsFailure() throws Exception {
		for (String file : new String[] {"files/spec.pdf", "files/missing.pdf"}) {
			run(new AsyncDownload(standIn.baseUrl() + file) {
				@Override
				protected void onPostExecute(byte[] data, boolean success) {
					results.add(new Object[] {data, success});
				}
			});
		}
		assertTrue(new String((byte[]) results.get(0)[0], "US-ASCII").startsWith("%PDF"));
		assertNull(results.get(1)[0]);
		assertEquals(false, results.get(1)[1]);
	}
}
