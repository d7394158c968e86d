/*
 * Opens a notification's content. PDF-type notifications open their file path directly, URLs
 * ending in .pdf are fetched into the file cache first, and anything else opens its link in a
 * browser. During a download a modal dialog is shown, and the file-download callbacks dismiss it.
 * The context and downloading fields are the shared state that tells those callbacks whether the
 * user is still waiting.
 */
package com.cylefen.android.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cylefen.android.FileCache;
import com.cylefen.android.service.Notification;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.versico.android.R;

import java.io.File;

public class OpenIn implements FileCache.FileDownloadedListener {
	private Activity context;
	private AlertDialog downloading;
	
	public void fileDownlaodError(String errorPath) {
		if(downloading != null && context != null)
			downloading.cancel();
		downloading = null;
	}
	public void fileDownloaded(String fileName) {
		// The dialog's Cancel button clears both fields, so a download that finishes after
		// cancelling opens nothing.
		if(downloading != null && context != null){
			downloading.cancel();
			OpenPDF(fileName, context);
		}
		
		downloading = null;
	}
		
	public void RunOpenIn(Notification n, Activity current){
		context = current;
		if(n.FileType == Notification.Notification_File_Type.Notification_File_Type_PDF)
		{
			OpenPDF(n.FileUrl,current);
		}
		else if(n.FileUrl != null && n.FileUrl.endsWith(".pdf")){
			FileCache fc = new FileCache();
			// On false the waiting dialog is shown and left for the callbacks to close; on true
			// the cached file path is opened at once.
			if(!fc.asyncdownloadToCache(n.FileUrl, current, this)){
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(current);
				alertBuilder.setTitle(R.string.file_downloading);
				alertBuilder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context = null;
						downloading = null;
						dialog.cancel();
					}
				});	
				downloading = alertBuilder.create();
				downloading.show();
			}
			else{
				OpenPDF(FileCache.getFileName(n.FileUrl, current), context);
			}
		}
		else{
			OpenLink(n.Link, current);
		}		
	}
	
	public void OpenLink(String link, Context current){
		String s = link;
		if (!link.startsWith("http://") && !link.startsWith("https://"))
	       s = "http://" + link;
	     
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
	    current.startActivity(browserIntent);    		
	}
	
	public void OpenPDF(String url, Context current){
		if(url != null){
			// The url here is a local file path, not a web address.
			File f = new File(url);
			if(f.exists()){
				Uri path = Uri.fromFile(f);
				Intent send=new Intent(Intent.ACTION_VIEW);
			    send.setDataAndType(path, "application/pdf");
			    current.startActivity(Intent.createChooser(send, "Open PDF..."));
			    EasyTracker easyTracker = EasyTracker.getInstance(current);
		 		easyTracker.send(MapBuilder.createEvent("ui_action_android","button_press", "OpenIn Open", null).build());
			}
			else{
				Toast.makeText(current, "File Not Found", Toast.LENGTH_LONG).show();
			}
		}
	}	
}
