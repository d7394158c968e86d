/*
 * Persists app settings in one private SharedPreferences file through a single shared instance.
 * Each setter writes one key and commits; each getter reads it back with a fixed default, such as
 * "" for strings, so MyBroadcastReceiver.getRegistrationId treats an empty device token as no
 * registration. News items are flattened into keys prefixed "news" plus an index, and viewed
 * notifications are kept as one concatenated id string. userID, lastFaildRequest and lastUpdated
 * live only in memory and reset with the process.
 */
package com.cylefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.cylefen.android.service.Notification;

import java.util.Date;

public class Preferences {
	/**
	 * Created on the first getInstance call and kept; the context given then serves every later
	 * read and write, and contexts passed afterwards are ignored.
	 */
	private static Preferences instance = null;
	private Context app;
	
	/**
	 * Name of the preferences file every accessor opens.
	 */
	private static String prefsname = "SyntecPrefs";
	
	protected Preferences(Context context) {
		app = context;
	}
	
	public static Preferences getInstance(Context context) {
		if (instance == null)
		{
			instance = new Preferences(context);
		}
		
		return instance;
	}
	
	/**
	 * Held in memory only; -1 until setUserID is called.
	 */
	private int userID = -1;
	public void setUserID(int value) {
		userID = value;
	}
	public int getUserID() {
		return userID;
	}

	/**
	 * Public timestamps that are never persisted; null until a caller assigns them.
	 */
	public Date lastFaildRequest;
	public Date lastUpdated;

	public void setUpdateTime(float value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putFloat("UpdateTime", value);
		// commit writes synchronously before the setter returns.
		ed.commit();
	}
	public float getUpdateTime() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		return prefs.getFloat("UpdateTime", 0.0f);
	}
	
	public void setEmail(String value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("Email", value);
		ed.commit();
	}
	public String getEmail() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		return prefs.getString("Email","");
	}
	
	public void setUserName(String value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("UserName", value);
		ed.commit();
	}
	public String getUserName() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		return prefs.getString("UserName","");
	}
	
	public void setRemember(int value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("Remember", value);
		ed.commit();
	}
	public int getRemember() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		// -1 is returned when Remember was never stored.
		return prefs.getInt("Remember", -1);
	}
	
	public void setDeviceToken(String value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("deviceToken", value);
		ed.commit();
	}
	public String getDeviceToken() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		return prefs.getString("deviceToken", "");
	}
	
	public void setAppVersion(int value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("appversion", value);
		ed.commit();
	}
	public int getAppVersion() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		// 0 until registration stores the running versionCode; getRegistrationId treats any
		// mismatch as needing a new registration.
		return prefs.getInt("appversion", 0);
	}
	
	public void setPushNotificationsEnabled(boolean value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("pushNotificationsEnabled", value);
		ed.commit();
	}
	public boolean getPushNotificationsEnabled() {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		// Defaults to true, so push notifications count as enabled until turned off.
		return prefs.getBoolean("pushNotificationsEnabled", true);
	}
	
	public void setUseDevAPI(boolean value) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("useDevAPI", value);
		ed.commit();
	}
	public boolean getUseDevAPI() {
		return true;
	}
	
	public void setNews(Notification n, int i) 
	{
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		// Marker key: "newsN" holds N itself and is what getNewForIndex checks to see whether slot
		// N exists. Example: i = 3 writes "news3" = 3 plus keys such as "news3_Title".
		ed.putInt("news" + i, i);
		
		// Null string fields are skipped, so they read back as "" rather than null.
		if(n.Category != null)
			ed.putString("news" + i + "_Category", n.Category);
		
		if(n.DataTable != null)
			ed.putString("news" + i + "_DataTable", n.DataTable);
		
		if(n.Description != null)
			ed.putString("news" + i + "_Description", n.Description);
		
		if(n.DescriptionNoHtml != null)
			ed.putString("news" + i + "_DescriptionNoHtml", n.DescriptionNoHtml);
		
		if(n.FileUrl != null)
			ed.putString("news" + i + "_FileUrl", n.FileUrl);
		
		if(n.ImageUrl != null)
			ed.putString("news" + i + "_ImageUrl", n.ImageUrl);
		
		if(n.ImageUrl2x != null)
			ed.putString("news" + i + "_ImageUrl2x", n.ImageUrl2x);
		
		if(n.Link != null)
			ed.putString("news" + i + "_Link", n.Link);
		
		ed.putInt("news" + i +"_ObjectID", n.ObjectID);
		
		ed.putBoolean("news" + i + "_SubscribedNotification", n.SubscribedNotification);
		
		if(n.Title != null)
			ed.putString("news" + i + "_Title", n.Title);
		
		if(n.Updated != null)
			ed.putLong("news" + i + "_Updated", n.Updated.getTime());
		
		ed.putInt("news" + i + "_zOrder", n.zOrder);
		// Enums are stored by ordinal, so Type, FileType and Document_Type must be non-null, and
		// the stored numbers depend on each enum's declaration order.
		ed.putInt("news" + i + "_Type", n.Type.ordinal());
		ed.putInt("news" + i + "_FileType", n.FileType.ordinal());
		ed.putInt("news" + i + "_Document_Type", n.Document_Type.ordinal());
		if(n.SubType != null)
			ed.putString("news" + i + "_SubType", n.SubType);


		ed.commit();
	}
	
	public Notification getNewForIndex(int i) 
	{
		Notification n = null;
		
		try {
            SharedPreferences prefs= app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
            
    		// The -1 default means the slot was never written; n stays null and is returned as
    		// such.
    		if(prefs.getInt("news" + i, -1) != -1)
    		{
    			n = new Notification();
    			
    			n.Category = prefs.getString("news" + i +"_Category", "");
    			n.DataTable = prefs.getString("news" + i +"_DataTable", "");
    			n.Description = prefs.getString("news" + i +"_Description", "");
    			n.DescriptionNoHtml = prefs.getString("news" + i +"_DescriptionNoHtml", "");
    			n.FileUrl = prefs.getString("news" + i +"_FileUrl", "");
    			n.ImageUrl = prefs.getString("news" + i +"_ImageUrl", "");
    			n.ImageUrl2x = prefs.getString("news" + i +"_ImageUrl2x", "");
    			n.Link = prefs.getString("news" + i +"_Link", "");
    			n.ObjectID = prefs.getInt("news" + i +"_ObjectID", 0);
    			n.SubscribedNotification = prefs.getBoolean("news" + i +"_SubscribedNotification", false);
    			n.Title = prefs.getString("news" + i +"_Title", "");
    			n.zOrder = prefs.getInt("news" + i +"_zOrder", 0);
    			// An absent Updated reads as 0, giving a Date at the epoch.
    			n.Updated = new Date(prefs.getLong("news" + i +"_Updated", 0));
    			n.Type = Notification.Notification_Type.fromInt(prefs.getInt("news" + i +"_Type", 0));
    			n.FileType = Notification.Notification_File_Type.fromInt(prefs.getInt("news" + i +"_FileType", 0));
    			n.Document_Type = Notification.Notification_Document_Type.fromInt(prefs.getInt("news" + i +"_Document_Type", 0));
    			n.SubType = prefs.getString("news" + i +"_SubType", "");
    		}

        }
        catch (Exception e)
        {
        	// Any failure while reading, such as a key stored with another type, yields null just
        	// like a missing slot.
        	n = null;
        }
		
		return n;
	}

	public void setViewedNotification(Notification n) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		
		String viewed = prefs.getString("ViewedNotifications", "");
		// The key combines table, object id and the hash of Updated, so an item whose Updated
		// changes gets a new key and reads as unviewed again; Updated must be non-null. Example:
		// table "Products", id 42 gives "|Products-42-" followed by the hash.
		String id = "|"+n.DataTable+"-"+n.ObjectID+"-"+n.Updated.hashCode();
		if(!viewed.contains(id))
		{
			// Appended only when absent, so marking the same item twice leaves the string
			// unchanged.
			viewed = viewed + id;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("ViewedNotifications", viewed);
			ed.commit();
		}
	}

	public boolean isViewedNotificaiton(Notification n) {
		SharedPreferences prefs = app.getSharedPreferences(prefsname, Context.MODE_PRIVATE);
		
		String viewed = prefs.getString("ViewedNotifications", "");
		String id = "|"+n.DataTable+"-"+n.ObjectID+"-"+n.Updated.hashCode();
		// Substring test against the whole concatenated list.
		return viewed.contains(id);
				
	}

	/**
	 * Convenience Methods for device checks
	 */
	
	public static boolean isTablet(Context context) {
	    // Masks the size bits of screenLayout; true only for large or xlarge screens.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
	            || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
}
