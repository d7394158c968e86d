/*
 * Shows a list of collection-type notifications under a sub-title bar whose visibility depends on
 * the launching intent. onCreate sets the layout, the notification type and the row layout, calls
 * the base onCreate(true) overload, and then reads the "subTitle" extra to fill or hide the bar.
 */
package com.cylefen.android.activity.listviews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.SubNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class CollectionItemsActivity extends SubNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Only non-tablet devices are locked to portrait; tablets keep the orientation the system
		// picks.
		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_collection_items);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_Collection;
		listResourceID = R.layout.listcell_collection_items;			
		// type and listResourceID are assigned first, so they already hold this screen's values
		// when this base overload runs.
		onCreate(true);
		///////////////////////////////////////////
		
		View subbar = findViewById(R.id.subbar);
		TextView pageSubTitle = (TextView) findViewById(R.id.pageSubTitle);
		
		Intent intent = getIntent();
		String subtitle = (String) intent.getExtras().get("subTitle");
		
		// A null or empty subTitle hides the bar. DetailsActivity's header starts this screen
		// without a "subTitle" extra, so the bar is gone there. DetailsSubTypeActivity passes its
		// sub-title, so the bar shows.
		if(subtitle != null && !subtitle.equals(""))
		{
			subbar.setVisibility(View.VISIBLE);
			pageSubTitle.setText(subtitle);
		}
		else
			subbar.setVisibility(View.GONE);
	}	
}
