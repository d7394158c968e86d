/*
 * Holds one size variant of a photo; a missing JSON key stops reading, leaving that field and
 * later ones at defaults.
 */
package com.cylefen.android.components;

import org.json.JSONException;
import org.json.JSONObject;

public class FlickrPhotoSize {
	public int width;
	public int height;
	public String src;
	public String label;
	
	public FlickrPhotoSize(JSONObject o){	
		try {
			width = o.getInt("width");
			height= o.getInt("height");
			src= o.getString("source");
			label= o.getString("label");
		} catch (JSONException e) {
		}
	}
	
}
