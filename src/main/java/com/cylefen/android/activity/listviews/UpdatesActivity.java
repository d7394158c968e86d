/*
 * Shows update notifications using the news row layout. onCreate sets type and row layout before
 * the base onCreate(true) overload runs. onStart then asks the shared Service for notifications
 * each time the screen starts, passing this activity.
 */
package com.cylefen.android.activity.listviews;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

public class UpdatesActivity extends BaseNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_update);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_Update;
		listResourceID = R.layout.listcell_news;			
		///////////////////////////////////////////
		
		onCreate(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every start, including returns from other screens, so this request
		// repeats each time the activity becomes visible.
		Service.getInstance(this).getNotifications(true, this);
	}	
}
