/*
 * Parses a JSON string with org.json's JSONObject; getString returns the parent's value, or null
 * when that value is the same String object as the literal "null".
 */
package com.cylefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExt extends JSONObject {

    public JSONObjectExt(String jsonString) throws JSONException {
            super(jsonString);
    }


    @Override
    public String getString(String name) throws JSONException
    {   
        String s = super.getString(name);
        if(s=="null"){
        	s= null;
        }
        
        return s;
    }
}
