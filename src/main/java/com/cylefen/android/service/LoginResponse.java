/*
 * Holds a login result that is read from a JSON object and written back with org.json; reading
 * uses the keys "succes" and "email", while writing uses "success" and leaves email out.
 */
package com.cylefen.android.service;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {
	
	public String message,email;
	public int _id;
	public Boolean success;
	
	public LoginResponse(){
		
	}
	
	/**
	 * A failing key leaves that field and later ones at null or 0.
	 */
	public LoginResponse(String json){
		try
		{
			JSONObject jObject = new JSONObject(json);
			
			message = jObject.getString("message");
			_id = jObject.getInt("id");
			success = jObject.getBoolean("succes");
			email = jObject.getString("email");

		}
	    catch (JSONException e)
	    {
	    }
	}
	public String JSONString(){
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("message", message);
			json.put("id", _id);
			json.put("success", success);
		}
		catch (JSONException e)
	    {
	    	
	    }
		
		return json.toString();
	}

}
