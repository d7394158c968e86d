package com.cylefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.service.Service;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.versico.android.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: launched from the launcher intent, views clicked, the main looper
 * idled until the service stand-in has answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ServiceStandIn standIn;
	protected Application app;
	protected ActivityController<HomeActivity> homeController;

	@Before
	public void startApp() throws Exception {
		standIn = ServiceStandIn.start();
		// Robolectric keeps static fields between tests: a new process starts without them
		for (Class<?> c : new Class<?>[] {Service.class, Preferences.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	protected Preferences prefs() {
		return Preferences.getInstance(app);
	}

	protected void signIn(int userID) {
		prefs().setUserID(userID);
		prefs().setEmail(standIn.users.get(userID).optString("email"));
	}

	protected HomeActivity launchHome() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		homeController = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
		settle();
		return homeController.get();
	}

	/**
	 * Opens a left menu entry the way the app does: the menu asks HomeActivity, which opens the
	 * screen.
	 */
	protected <T extends Activity> T openFromMenu(Activity from, int entry) {
		click(from, R.id.leftbar_topbutton);
		click(from, entry);
		Intent toHome = shadowOf(from).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		homeController.newIntent(toHome);
		return open(homeController.get());
	}

	/**
	 * Idles the main looper until the condition holds or ten seconds pass.
	 */
	protected boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Waits for the service's requests to end, then a little longer for fire-and-forget work.
	 */
	protected void settle() {
		waitFor(() -> Service.getInstance(app).notifications != null && !Service.getInstance(app).isUpdating());
		long end = System.currentTimeMillis() + 150;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Starts the activity that from asked for last, as Android would, and waits for its data.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", next);
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends Activity> T open(Activity from) {
		return this.<T>follow(from).get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	/**
	 * The data rows of a list, past its header views.
	 */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String rowTitle(ListView list, int row) {
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * A list's row on screen, scrolled to as a finger would.
	 */
	protected static View row(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Touches a view as a finger would, through its activity's window: pressed at its middle, held
	 * for holdMillis and lifted.
	 */
	protected static void touch(View view, long holdMillis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		Activity activity = (Activity) view.getContext();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	protected static void clickRow(ListView list, int row) {
		touch(row(list, row), 50);
	}

	protected static void longClickRow(ListView list, int row) {
		touch(row(list, row), 1500);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void chooseItem(AlertDialog dialog, String label) {
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}
}
