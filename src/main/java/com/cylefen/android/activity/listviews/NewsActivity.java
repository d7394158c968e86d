/*
 * Shows the news notification list. After the portrait lock on phones and the layout, it sets the
 * news type and row layout, then hands over to the base onCreate(true) overload.
 */
package com.cylefen.android.activity.listviews;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class NewsActivity extends BaseNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_news);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_News;
		listResourceID = R.layout.listcell_news;			
		///////////////////////////////////////////
		
		onCreate(true);
	}

}
