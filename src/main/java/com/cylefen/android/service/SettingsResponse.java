/*
 * Holds the user's three preference flags, parsed from the getSettingsForUser response and turned
 * back into the JSON that setSettingsForUser sends.
 */
package com.cylefen.android.service;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse {

    public Boolean FavoritesPref;
    public Boolean CollectionsPref;
    public Boolean NewsPref;

    public SettingsResponse() {

    }

    /**
     * A missing or non-boolean key ends parsing at that point, leaving that flag and the ones
     * after it null.
     */
    public SettingsResponse(final String json) {
        try {
            JSONObject jObject = new JSONObject(json);

            this.FavoritesPref = jObject.getBoolean("FavoritesPref");
            this.CollectionsPref = jObject.getBoolean("CollectionsPref");
            this.NewsPref = jObject.getBoolean("NewsPref");

        } catch (JSONException e) {
        }
    }

    public String JSONString() {

        JSONObject json = new JSONObject();
        try {
            // A null flag makes put drop the key, so it is left out of the output.
            json.put("FavoritesPref", FavoritesPref);
            json.put("CollectionsPref", CollectionsPref);
            json.put("NewsPref", NewsPref);

        } catch (JSONException e) {

        }
        return json.toString();
    }

}
