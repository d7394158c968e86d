/*
 * Pairs two Notification objects, n and collection, with a shouldAdd flag; it is parsed from a
 * JSON object and written back as JSON text by string concatenation, singly or as a list.
 */
package com.cylefen.android.service;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUpdate {
	public Notification n;
	public Notification collection;
	public Boolean	shouldAdd;
	
	public CollectionUpdate(){
		
	}
	
	/**
	 * Any JSONException stops parsing at that key, leaving that field and the ones after it null.
	 */
	public CollectionUpdate(String json){
		try
		{
			JSONObject jObject = new JSONObject(json);
			
			n = new Notification(jObject.getString("n"));
			collection = new Notification(jObject.getString("collection"));
			shouldAdd = jObject.getBoolean("NewsPref");

		}
	    catch (JSONException e)
	    {
	    }
	}
	public String JSONString(){
		
		String j = "{";
		j+="\"n\":" + n.JSONString() +",";
		j+="\"collection\":" + collection.JSONString() +",";
		j+="\"shouldAdd\":" + (shouldAdd == true ? "true" : "false");
		j+= "}";
		return j;
	}
	
	public static String listToJSON(ArrayList<CollectionUpdate> list){

		String j = "[";
		
		for(CollectionUpdate i : list){
			j+= i.JSONString() + ",";
		}
		
		// Trims the comma after the last item; an empty list skips this and yields "[]".
		if(j.endsWith(","))
			j = j.substring(0, j.length() - 1);
		
		j+="]";
		return j;

	}

}
