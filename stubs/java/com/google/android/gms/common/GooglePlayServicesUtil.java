package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served here). The device has Play
 * services: availability answers SUCCESS unless a test's own call to setAvailability sets another
 * code.
 */
public class GooglePlayServicesUtil {

	private static int availability = ConnectionResult.SUCCESS;

	/**
	 * For tests only: the code isGooglePlayServicesAvailable answers from now on.
	 */
	public static void setAvailability(int resultCode) {
		availability = resultCode;
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ").")
				.setPositiveButton("OK", null)
				.create();
	}
}
