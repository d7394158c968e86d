/*
 * Loads an image from a URL into an ImageView on an AsyncTask and keeps a copy in a file cache
 * named by the URL's MD5 hash plus its extension. A cached file is decoded directly; otherwise
 * FileCache downloads it first. On the UI thread the bitmap is shown, or the default resource when
 * decoding gave null and the ID is not -1.
 */
package com.cylefen.android.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cylefen.android.FileCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    Activity activity;
    int defaultResourceID;
    
    public ImageLoader(ImageView bmImage, Activity activity, int defaultRID) {
        this.bmImage = bmImage;
        this.activity = activity;
        defaultResourceID = defaultRID;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        String extension = "";
        int i = urldisplay.lastIndexOf('.');
        // Takes the text after the last dot, so a URL ending in photo.jpg gives jpg; with no dot
        // the extension stays empty.
        if (i > 0) {
            extension = urldisplay.substring(i+1);
        }
        String urlcache = FileCache.getCacheFileName(bmImage.getContext(), MD5(urldisplay) + "." + extension);

        if(!isCancelled()){
			File cache = new File(urlcache);
			if(cache.exists()){
				bitmap = BitmapFactory.decodeFile(urlcache);
			}
			else{
		    	FileCache fc = new FileCache();
		    	if(fc.downlaodToCache(activity, urlcache, urldisplay)){
		    		if(!isCancelled())
		    			bitmap = BitmapFactory.decodeFile(urlcache);
		    	}
			}
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
    	if(!isCancelled()){
	    	if(result != null){
	    		bmImage.setImageBitmap(result);
	    	}
	    	else{
	    		if(defaultResourceID != -1)
	    			bmImage.setImageResource(defaultResourceID);
	    	}
    	}   
    }
    
    public static String MD5(String text) {
        String s = null;
        try {
             MessageDigest md = MessageDigest.getInstance("MD5");
             byte[] array = md.digest(text.getBytes());
             StringBuffer sb = new StringBuffer();
             for (int i = 0; i < array.length; ++i) {
               // OR-ing 0x100 forces three hex digits and the substring keeps the last two, so
               // byte 0x0A becomes 10a, then 0a.
               sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            s = sb.toString();
        } catch (NoSuchAlgorithmException e) { }
        return s;
    }
    
}
