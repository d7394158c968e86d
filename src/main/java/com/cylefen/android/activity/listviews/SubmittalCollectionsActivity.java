/*
 * Shows submittal collections as a sub-list, using the SubmittalWizard notification type with its
 * own screen and row layouts. The base onCreate(true) overload runs right after type and row
 * layout are set.
 */
package com.cylefen.android.activity.listviews;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.SubNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class SubmittalCollectionsActivity extends SubNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_submital_collections);

		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_SubmittalWizard;
		listResourceID = R.layout.listcell_submital_collections;			
		onCreate(true);
		///////////////////////////////////////////
	}
}
