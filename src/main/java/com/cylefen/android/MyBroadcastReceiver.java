package com.cylefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.cylefen.android.service.Service;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.versico.android.R;

import java.io.IOException;

/**
 * Receives push messages and either asks the user with a dialog (app in foreground) or posts a
 * system notification (app in background); also holds the static GCM registration helpers.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
 
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
		String type = extras.getString("notificationID");
		// Drops everything up to and including the first "-", so "12-News" becomes "News"; with no
		// "-" indexOf is -1 and the whole string is kept. A message without extras or without
		// notificationID throws here.
		type = type.substring(type.indexOf("-") + 1);
		
		final BaseApp app = (BaseApp)context.getApplicationContext();
		final Activity current = app.getCurrentActivity();
		// With no current activity the message is dropped and nothing is shown.
		if(current != null)
		{
			boolean isNews = type.equals("News");
			boolean onNews = current instanceof NewsActivity;
			boolean onUpdates = current instanceof UpdatesActivity;
			final HomeActivity.startActivity startup = isNews ? HomeActivity.startActivity.news : HomeActivity.startActivity.updates;
					
			//Open popup yes no if it's forground and no other popup is open and its the wrong update/news page
			if(app.isForground && !app.popupOpen && ((isNews && !onNews) || (!isNews && !onUpdates)) )
			{
				// Set before the dialog is shown so a second message arriving meanwhile does not
				// stack another dialog; every exit (no, yes, back or outside touch) clears it
				// again.
				app.popupOpen = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(current);
				
				builder.setTitle(extras.getString("body"));
				builder.setMessage(R.string.notification_viewupdates);
			    builder.setCancelable(true);
			    builder.setNegativeButton(R.string.notification_no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	app.popupOpen = false;
			            dialog.cancel();
			        }
			    });
			    builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						app.popupOpen = false;
						
					}
			    });
			    builder.setPositiveButton(R.string.notification_yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	app.popupOpen = false;
				    	// CLEAR_TOP with SINGLE_TOP brings back an existing HomeActivity and drops
				    	// the activities above it instead of opening a second copy; "start" tells
				    	// it which list to show.
				    	current.startActivity(new Intent(current, HomeActivity.class)
				    			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				    			.putExtra("start", startup));
				    	dialog.cancel();
			        }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
			}
			//Show notification if it's not forground
			else if(!app.isForground)
		    {
			    // Reached only in the background; in the foreground with a popup already open, or
			    // already on the matching page, the message is dropped.
			    Intent update_intent = new Intent(current, HomeActivity.class)
			    	.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
			    	.putExtra("start", startup);
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
				// tapping opens the newest "start" value.
				PendingIntent pendingIntent = PendingIntent.getActivity(current.getApplicationContext(), 0, update_intent, PendingIntent.FLAG_CANCEL_CURRENT);
						
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(current)
				        .setSmallIcon(R.drawable.icon) 
				        .setContentTitle(extras.getString("body"))
				        .setContentText("Tap to open")
				        .setAutoCancel(true)
				        .setContentIntent(pendingIntent);
				 
				NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
				// Fixed id 1 makes each message replace the previous notification instead of
				// adding another one.
				mNotificationManager.notify(1, mBuilder.build());
		    }
		}
	}
	 
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity context) {
    	// Request code returned to the activity's onActivityResult when the error dialog's
    	// resolution finishes.
    	int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    	boolean status = true;
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    	
        if (resultCode != ConnectionResult.SUCCESS) {
        	
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("CCM", "This device is not supported.");
            }
            
            // False for any failure, whether or not a dialog could be offered.
            status = false;
        }
        
        return status;
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
    	String registrationId = Preferences.getInstance(context).getDeviceToken();
        if (registrationId.isEmpty()) 
        {
            Log.i("CCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = Preferences.getInstance(context).getAppVersion();
        // The stored version is 0 until a registration has been saved, so any mismatch forces a
        // new registration.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("CCM", "App version changed.");
            return "";
        }
        return registrationId;
    }
 
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    public static void registerInBackground(final GoogleCloudMessaging gcm, final Activity context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // register() blocks on the network, so it stays in doInBackground.
                    final String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    
                    // Preference writes and the server call are posted to the UI thread. The token
                    // and version are saved even when notifications are off, so enabling them
                    // later can reuse the token.
                    context.runOnUiThread(new Runnable()
            		{
			        	public void run() {
			        		// The Service manages registering the device with our server
			        		if(Preferences.getInstance(context).getPushNotificationsEnabled()){
			        			Service.getInstance(context).enableNotifications(regid);
			        		}
			        		
			        		// Save the regid - no need to register again.
							Preferences.getInstance(context).setDeviceToken(regid);
							Preferences.getInstance(context).setAppVersion(getAppVersion(context));
			        	}
		            });
                    
                } catch (IOException ex) {
                    // Nothing is saved on failure, so getRegistrationId keeps returning "" and a
                    // later call can retry.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null);
    }
}
