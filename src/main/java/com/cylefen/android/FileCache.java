/*
 * Keeps files in the app's external cache directory: it checks the storage state, writes bytes or
 * strings to a path, reads a file back as text, downloads a URL to a file in the calling thread or
 * in a new one, and deletes cached .json files. Writes and the blocking download call
 * checkFileSystem first, so a missing or read-only medium shows an alert and skips the operation.
 * I/O failures are shown as alerts posted to the UI thread, which is why those methods take an
 * Activity.
 */
package com.cylefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.cylefen.android.components.ImageLoader;
import com.loopj.android.http.AsyncDownload;
import com.versico.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

public class FileCache {

	/**
	 * Returns true only for MEDIA_MOUNTED. For a read-only mount or any other state it shows a
	 * non-cancelable alert on the given context and returns false.
	 */
	public boolean checkFileSystem(Context context){
		boolean fileSystemInitialised = true;

		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			//  to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		if(!mExternalStorageAvailable && !mExternalStorageWriteable){
			fileSystemInitialised = false;
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			dlgAlert.setMessage(context.getText(R.string.error_no_external_storage));
			dlgAlert.setTitle(context.getText(R.string.error_title_file_system));
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(false);
			dlgAlert.create().show();



			dlgAlert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});}
		else if(!mExternalStorageWriteable){
			fileSystemInitialised = false;
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			dlgAlert.setMessage(context.getText(R.string.error_external_storage_read_only));
			dlgAlert.setTitle(context.getText(R.string.error_title_file_system));
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(false);
			dlgAlert.create().show();



			dlgAlert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

		}

		return fileSystemInitialised;
	}

	public void clearJSONCache(Context context){
		// Deletes only top-level files whose names end in ".json"; subdirectories are not
		// searched.
		File f  = new File(getCacheFileName(context,""));
		File[] listOfFiles = f.listFiles(new FilenameFilter() {  
			public boolean accept(File dir, String name) {  
				return name.endsWith(".json");  
			}  
		});

		for (File file : listOfFiles) {
			file.delete();
		}

	}

	/**
	 * A null string is ignored; otherwise getBytes encodes it with the platform default charset.
	 */
	public void writeToCache(Activity context, String f, String data) {
		if(data!=null){
			writeToCache(context, f, data.getBytes());
		}
	}

	/**
	 * f is a full path, not a name inside the cache; asyncdownloadToCache passes one from
	 * getFileName. An existing file is overwritten, and nothing is written when the check fails or
	 * f or data is null.
	 */
	public void writeToCache(Activity context, String f, byte[] data) {
		if(checkFileSystem(context)){
			// ** Copy contents

			if( f != null &&
				data !=null ){

				BufferedOutputStream writer = null;
				try{
					writer = new BufferedOutputStream (new FileOutputStream(f));

					writer.write(data);

					writer.close();
				}
				catch(IOException ex){
					showIOException(context, ex);
				}
				finally{
					if(writer != null){
						try {
							writer.close();
						} catch (IOException e) {
							showIOException(context, e);
						}
					}
				}
			}
		}

	}
	/**
	 * Line breaks are dropped when lines are joined, so a file holding "a\nb" reads back as "ab".
	 * Returns null if the file does not exist, or if a read fails after an alert is shown.
	 */
	public String readCacheString(Activity context, String f) {
		String results ="";

		try {
			BufferedReader streamReader = new BufferedReader(new FileReader(f));
			// ** Load the contents of the file and return the string.
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				results += inputStr;
			
			streamReader.close();
			return results;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {

			showIOException(context, e);
		}

		return null;
	}

	/**
	 * Blocks while it copies the URL's stream into f in 1024-byte chunks, after backslashes in url
	 * are turned into forward slashes. A malformed or unreachable URL returns false with no alert;
	 * a write failure returns false after an alert.
	 */
	public boolean downlaodToCache(Activity context, String f, String url){

		if(checkFileSystem(context) && url !=null ){
			url = url.replace("\\", "/");

			BufferedInputStream in;
			try {
				URL theURL = new URL(url);

				in = new BufferedInputStream(theURL.openStream());
			}
			catch(IOException e){
				// Unreachable or malformed URL: fail silently
				return false;
			}

			try {
				FileOutputStream fout = new FileOutputStream(f);

				final byte data[] = new byte[1024];
				int count;
				while ((count = in.read(data, 0, 1024)) != -1)
					fout.write(data, 0, count);


				fout.close();
				return true;
			}
			catch(IOException e){
				showIOException(context, e);
				return false;

			} 
		}
		return false;

	}

	/**
	 * Joins the external cache directory and f with one '/' between them. With directory "/c",
	 * both "a.json" and "/a.json" give "/c/a.json"; only one leading slash is removed.
	 */
	public static String getCacheFileName(Context context,String f){
		File dir = context.getExternalCacheDir();

		String d = dir.getAbsolutePath();
		if(!d.endsWith("/")){
			d+= "/";
		}
		
		if(f.startsWith("/")){
			f = f.substring(1);
		}
		d+= f;
		return d;
	}
	

	/**
	 * Goes through runOnUiThread so that download threads can report errors; the dialog message is
	 * the exception's own text.
	 */
	private void showIOException(final Activity context, final Exception e){
		context.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
				dlgAlert.setMessage(e.getMessage());
				dlgAlert.setTitle(context.getText(R.string.error_title_file_system));
				dlgAlert.setPositiveButton("OK", null);
				dlgAlert.setCancelable(false);
				dlgAlert.create().show();



				dlgAlert.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
				});
			}});
	}

	/**
	 * Callback for asyncdownloadToCache: fileDownloaded gets the cached path, or null for a null
	 * url, and fileDownlaodError gets the failed download's url field.
	 */
	public interface FileDownloadedListener
	{
		void fileDownloaded(String f);
		void fileDownlaodError(String errorMessage);
	}

	public static String getFileName(String url, Activity context){
		String extension = "";

		int i = url.lastIndexOf('.');
		if (i > 0) {
			extension = url.substring(i+1);
		}
		
		String urlcache = getCacheFileName(context,ImageLoader.MD5(url) +"."+ extension);
		return urlcache;
	}
	/**
	 * If the file is already cached it calls fileDownloaded at once and returns true. Otherwise it
	 * starts a thread running AsyncDownload and returns false straight away; onPostExecute writes
	 * the bytes to urlcache and then calls the listener. A null url calls fileDownloaded(null) and
	 * returns false.
	 */
	public boolean asyncdownloadToCache(String url, final Activity context, final FileDownloadedListener listener){
			
			if(url!=null){
				
				final String urlcache = getFileName(url, context);
				File file = new File(urlcache);
				if(file.exists()){
					listener.fileDownloaded(urlcache);
					return true;
				}
				else{
					new Thread( new AsyncDownload(url) {
					    @Override
					    protected void onPostExecute(byte[] binaryData, boolean success) {
					        super.onPostExecute(binaryData, success);
					        if(success){
							writeToCache(context, urlcache, binaryData);
							listener.fileDownloaded(urlcache);
					        }	
					        else{
							listener.fileDownlaodError(this.url);
					        }
					    }
					}
					).start();

			}
		}
		else{
			listener.fileDownloaded(null);
		}
		return false;
	}
}
