/*
 * Marks the app as foreground on BaseApp's isForground between onResume and onPause, and records
 * each started activity as BaseApp's current one. Every start and stop is bracketed with
 * EasyTracker activityStart and activityStop for analytics.
 */
package com.cylefen.android.activity.base;

import android.app.Activity;

import com.cylefen.android.BaseApp;
import com.google.analytics.tracking.android.EasyTracker;

/**
* BaseActivity
* 
* Base activity for tracking foreground state and analytics
* 
*/
public class BaseActivity extends Activity
{
	@Override
	protected void onPause() 
	{
		BaseApp app = (BaseApp) getApplicationContext();
	    app.isForground = false;
	    super.onPause();
	}

	@Override
	protected void onResume() 
	{
		BaseApp app = (BaseApp) getApplicationContext();
	    app.isForground = true;
	    super.onResume();
	}
	
	@Override
	protected void onStart() 
    {
    	super.onStart();
    	BaseApp app = (BaseApp) getApplicationContext();
    	app.setCurrentActivity(this);
    	EasyTracker.getInstance(this).activityStart(this);
    	
    }
    
    @Override
    protected void onStop() {
      // Tracking stops before super.onStop, the reverse of the order in onStart.
      EasyTracker.getInstance(this).activityStop(this);
      super.onStop();
    }
}
