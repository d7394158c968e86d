/*
 * Lists submittals with the same SubmittalWizard type as SubmittalCollectionsActivity, but under a
 * BaseNotificationListActivity parent and with its own layouts. onCreate sets type and row layout,
 * then calls onCreate(true).
 */
package com.cylefen.android.activity.listviews;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class SubmittalsActivity extends BaseNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_submitals);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_SubmittalWizard;
		listResourceID = R.layout.listcell_submitals;			
		///////////////////////////////////////////
		
		onCreate(true);
	}
}
