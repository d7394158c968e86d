/*
 * Lists the user's favourite notifications, gated on sign-in like CollectionsActivity. A user ID
 * of -1 shows the must-login message and login controls, and any other ID loads the list. Type and
 * row layout are set before the base onCreate overload runs.
 */
package com.cylefen.android.activity.listviews;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class FavoritesActivity extends BaseNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_favorites);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_Favorite;
		listResourceID = R.layout.listcell_favorites;			
		///////////////////////////////////////////
		
        TextView mustlogin = (TextView) findViewById(R.id.loading);
        if(Preferences.getInstance(this).getUserID() == -1) {
	        mustlogin.setText(R.string.ptr_must_login);
	        mustlogin.setVisibility(View.VISIBLE);
            // On the signed-out path setUpLogin runs before onCreate(false), the reverse of
            // CollectionsActivity. The signed-in path still runs onCreate(true) before
            // destoryLogin.
            this.setUpLogin();
	
	        onCreate(false);
        } else {
            onCreate(true);
        	this.destoryLogin();
        }
	}
}
