/*
 * Application subclass that keeps the current activity only through a WeakReference, so it can
 * still be garbage-collected; getCurrentActivity gives null before any set or after collection.
 */
package com.cylefen.android;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class BaseApp extends Application {
    private WeakReference<Activity> currentActivity;
    public Boolean popupOpen = false;
    public Boolean isForground = false;

	public void setCurrentActivity(Activity a){
		currentActivity = new WeakReference<Activity>(a);

	}

	public Activity getCurrentActivity(){
		if(currentActivity!=null){
			return currentActivity.get();
		}
		else{
			return null;
		}
	}

}
