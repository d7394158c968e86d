package com.cylefen.android.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cylefen.android.MyBroadcastReceiver;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.activity.custom.Leftbar;
import com.cylefen.android.service.ISettingsResponse;
import com.cylefen.android.service.IUpdater;
import com.cylefen.android.service.Service;
import com.cylefen.android.service.SettingsResponse;
import com.versico.android.R;

/**
 * Settings screen for push notifications. The three topic boxes depend on the push box and on the
 * user being logged in.
 */
public class SettingsActivity extends BaseActivity implements IUpdater {

	/**
	 * Set while the server's settings are shown, so the topic listeners send nothing back.
	 */
	private boolean showingSettings = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( ! Preferences.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_settings);
		// Only layouts with the top button get the left bar. The back button below is likewise
		// optional.
		if (findViewById(R.id.leftbar_topbutton) != null) {
			Leftbar.setup(this);  // Left Bar
		}
		ImageButton backButton = (ImageButton)findViewById(R.id.backBtn);
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsActivity.this.finish();
				}
			});
		}
        final CheckBox pushnotifications = (CheckBox)findViewById(R.id.pushnotifications);
        final CheckBox favoritenotifications = (CheckBox)findViewById(R.id.favoritenotifications);
        final CheckBox collectionnotifications = (CheckBox)findViewById(R.id.collectionnotifications);
        final CheckBox newsnotifications = (CheckBox)findViewById(R.id.newsnotifications);
		// This is read later, inside the push box listener.
		final Preferences prefs = Preferences.getInstance(getApplication());
        
        // Push notifications require google play services.  If we don't have that, hide the options.
        if (MyBroadcastReceiver.checkPlayServices(this)) {

	        // See if the server is set up to receive push notifications for this device.
	        final boolean isRegistered = Preferences.getInstance(this).getPushNotificationsEnabled();
	        
	        // Show the state on the check box
	        pushnotifications.setChecked(isRegistered);
	        
	        // We need to talk to the server in order to enable push notifications for the user's favorites and so on.
	        // But we need to be logged in first.  So just disable those check boxes, and depending on the
	        // response from the server enable them below.
	        favoritenotifications.setEnabled(false);
	        collectionnotifications.setEnabled(false);
	        newsnotifications.setEnabled(false);
	        
	        // If the user is logged in, ask the server for the user's preferences.
        	if(Preferences.getInstance(this).getUserID()!=-1){
        		
        		// Only logged-in users get topic settings from the server. When logged out, the
        		// three boxes stay disabled.
        		Service.getInstance(this).getSettingsForUser(new ISettingsResponse(){

					@Override
					public void gotResponse(SettingsResponse response) {
						
						// A null response leaves the three boxes disabled and unchecked. They are
						// enabled from the push box's current state, which the user may have
						// changed while this answer was on its way.
						if(response!=null){
							// The response arrives after the listeners below are attached: each
							// setChecked that changes a box fires its listener, which skips the
							// server while showingSettings is set.
							showingSettings = true;
							favoritenotifications.setChecked(response.FavoritesPref);
			                collectionnotifications.setChecked(response.CollectionsPref);
			                newsnotifications.setChecked(response.NewsPref);
			                showingSettings = false;
			                favoritenotifications.setEnabled(pushnotifications.isChecked());
	                        collectionnotifications.setEnabled(pushnotifications.isChecked());
	                        newsnotifications.setEnabled(pushnotifications.isChecked());
						}
						
					}
        			
        		});
        		
        	}
        	        
	        // Attached after the initial setChecked, so showing the stored state does not call the
	        // server.
	        pushnotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					prefs.setPushNotificationsEnabled(isChecked);
					// Without a device token the server is not told, but the topic boxes still
					// follow the push box.
					if((prefs.getDeviceToken()!=null)){
						if(isChecked)
							Service.getInstance(SettingsActivity.this).enableNotifications(prefs.getDeviceToken());
						else
							Service.getInstance(SettingsActivity.this).disableNotifications(prefs.getDeviceToken());
					}
					
					if(Preferences.getInstance(SettingsActivity.this).getUserID()!=-1){
				        favoritenotifications.setEnabled(isChecked);
				        collectionnotifications.setEnabled(isChecked);
				        newsnotifications.setEnabled(isChecked);	
					}
				}
			});
	        
	        // Each topic box sends all three current values, not only its own, so the server
	        // always gets the full set.
	        favoritenotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (showingSettings) return;

		        	SettingsResponse sr = new SettingsResponse();
		        	sr.CollectionsPref   = collectionnotifications.isChecked();
		        	sr.FavoritesPref     = favoritenotifications.isChecked();
		        	sr.NewsPref          = newsnotifications.isChecked();
					Service.getInstance(SettingsActivity.this).setSettingsForUser(sr);
				}
			});
	        
	        collectionnotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (showingSettings) return;

		        	SettingsResponse sr = new SettingsResponse();
		        	sr.CollectionsPref   = collectionnotifications.isChecked();
		        	sr.FavoritesPref     = favoritenotifications.isChecked();
		        	sr.NewsPref          = newsnotifications.isChecked();
					Service.getInstance(SettingsActivity.this).setSettingsForUser(sr);
				}
			});
	        
	        newsnotifications.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (showingSettings) return;

		        	SettingsResponse sr = new SettingsResponse();
		        	sr.CollectionsPref   = collectionnotifications.isChecked();
		        	sr.FavoritesPref     = favoritenotifications.isChecked();
		        	sr.NewsPref          = newsnotifications.isChecked();
					Service.getInstance(SettingsActivity.this).setSettingsForUser(sr);
				}
			});

        } else {
        	// Without Google Play services, none of the notification options are shown.
        	pushnotifications.setVisibility(View.GONE);
            favoritenotifications.setVisibility(View.GONE);
            collectionnotifications.setVisibility(View.GONE);
            newsnotifications.setVisibility(View.GONE);
        }

	}

	@Override
	public void onStart() {
		super.onStart();
		Service.getInstance(this).registerUpdateListener(this);
		// Runs on every start because login or logout may have happened in another screen while
		// this one was stopped.
		Leftbar.setLogin(this);		   // Left Bar
		Leftbar.close(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Service.getInstance(this).removeUpdateListener(this);
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar)findViewById(R.id.updating);
	}

}
