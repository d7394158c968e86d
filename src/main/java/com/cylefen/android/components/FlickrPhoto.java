/*
 * Holds one photo entry of a Flickr set, read from its JSON object; sizes stays null until a size
 * lookup fills it.
 */
package com.cylefen.android.components;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlickrPhoto {
	public String _id;
	public String title;
	public Boolean isPrimary;
	public ArrayList<FlickrPhotoSize> sizes;
	
	public FlickrPhoto(JSONObject o){
		try {
			_id = o.getString("id");
			title = o.getString("title");
			isPrimary = o.getBoolean("isprimary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
