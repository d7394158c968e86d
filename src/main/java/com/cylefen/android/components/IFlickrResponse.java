/*
 * Callback for a photo set fetch; a null list signals failure.
 */
package com.cylefen.android.components;

import java.util.ArrayList;

public interface IFlickrResponse {
	void gotFlickrResponse(ArrayList<FlickrPhoto> photos);
}
