/*
 * Fetches the photos of a Flickr photo set in two stages on background threads. getSetPhotos
 * requests the set's photo list, then starts one size lookup per photo through getPhoto. Each
 * lookup fills its photo's sizes and calls finish, which sends the shared list to the shared
 * responder only once no photo still has null sizes. The responder gets null when the set request
 * fails, returns a non-ok stat, or cannot be parsed.
 */
package com.cylefen.android.components;

import com.cylefen.android.service.Notification;
import com.loopj.android.http.AsyncDownload;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flickr {
	String _key = "YOUR_FLICKR_API_KEY";
	String _secret = "YOUR_FLICKR_API_SECRET";
	String _serviceRoot = System.getProperty("flickr.serviceRoot", "https://api.flickr.com/services/rest/?format=json&method=");
	/**
	 * The set's photos, shared with finish and assigned only after every size lookup for the set
	 * has been started.
	 */
	ArrayList<FlickrPhoto> list;
	IFlickrResponse responder;
	
	public void getSetPhotos(String setID, IFlickrResponse r){
		responder = r;
		String url = _serviceRoot + "flickr.photosets.getPhotos&api_key=" + _key + "&photoset_id=" + setID;		
		RequestParams params = new RequestParams();
		new Thread(new AsyncDownload(url, params, false){
			@Override
			protected void onPostExecute(String result, ArrayList<Notification> notes) {
				super.onPostExecute(result, notes);
				if(result != null){
					String content = result.substring(14);  //The JSON is wrapped in jsonFlickrApi( at first
					ArrayList<FlickrPhoto> rtn = new ArrayList<FlickrPhoto>();
					JSONArray o;
					try {
						JSONObject oJSON = new JSONObject(content);
						if(oJSON.getString("stat").equals("ok")){
							o = ((JSONObject)oJSON.get("photoset")).getJSONArray("photo");
							for(int i = 0; i < o.length(); i++){
								FlickrPhoto p = new FlickrPhoto((JSONObject)o.get(i));
								// Each lookup runs on its own thread and calls finish when done,
								// while the photo is added at once with sizes still null.
								getPhoto(p);
								rtn.add(p);
							}
							// with no photos no size lookup runs to report, so the empty set goes now
							if(rtn.isEmpty())
								responder.gotFlickrResponse(rtn);
						}
						else{
							responder.gotFlickrResponse(null);
						}
					} catch (JSONException e) {
						// a lookup already started must not report a part of the set later
						rtn = null;
						responder.gotFlickrResponse(null);
					}		        
					// Until this assignment finish sees a null list and reports nothing.
					list = rtn;
				}
				else{
					responder.gotFlickrResponse(null);
				}
			}
		}).start();
	}
	
	/**
	 * Called once per completed size lookup. A photo with null sizes means a lookup is still
	 * pending, so only a call that finds every photo filled sends the list. With 3 photos, the
	 * first two calls each find a null and return silently.
	 */
	void finish(){
		if(list != null){
			Boolean found = false;
			for(FlickrPhoto f : list){
				if(f.sizes == null){
					found = true;
				}	
			}
			if(!found)
				responder.gotFlickrResponse(list);
		}
	}
	
	void getPhoto(final FlickrPhoto photo){
		String url = _serviceRoot + "flickr.photos.getSizes&api_key=" + _key + "&photo_id=" + photo._id;		
		RequestParams params = new RequestParams();
		new Thread(new AsyncDownload(url, params, false) {
			@Override
			protected void onPostExecute(String result, ArrayList<Notification> notes) {
				super.onPostExecute(result, notes);				
				if(result == null){
					// An empty list rather than null marks this photo as done, so finish can still
					// report the set.
					photo.sizes = new ArrayList<FlickrPhotoSize>();
					finish();
					return;
				}
				JSONArray o;
				String content = result.substring(14);  //The JSON is wrapped in jsonFlickrApi( at first	
				try {
					JSONObject oJSON = new JSONObject(content);
					if(oJSON.getString("stat").equals("ok")){
						o = ((JSONObject)oJSON.get("sizes")).getJSONArray("size");
						ArrayList<FlickrPhotoSize> sizes = new ArrayList<FlickrPhotoSize>();
						for(int i = 0; i < o.length(); i++){
							sizes.add(new FlickrPhotoSize((JSONObject)o.get(i)));
						}
						photo.sizes = sizes;
					}
					else{
						photo.sizes = new ArrayList<FlickrPhotoSize>();
					}
				}
				catch (JSONException e) {
					photo.sizes = new ArrayList<FlickrPhotoSize>();
				}		        
				finish();
			}
		}).start();
	}	
}
