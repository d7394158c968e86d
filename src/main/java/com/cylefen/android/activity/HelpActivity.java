/*
 * Shows the help page. On start it requests notifications from the service, and gotNotifications
 * renders the help-type one in a WebView as HTML, with an optional embedded YouTube player above
 * its description and widths doubled on tablets.
 */
package com.cylefen.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.activity.custom.Leftbar;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Notification.Notification_Type;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import java.util.ArrayList;

public class HelpActivity 
	extends BaseActivity 
	implements INotificationResponse
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);

		// The side bar is set up only when the layout contains it.
		if (this.findViewById(R.id.leftbar_topbutton) != null)
			Leftbar.setup(this);
		
		ImageButton backButton = (ImageButton)this.findViewById(R.id.backBtn);
		if (backButton != null)
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
		// Hidden here, and nothing in this class shows it again.
		progressBar().setVisibility(View.GONE);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void gotNotifications(ArrayList<Notification> items) {
		Notification note = null;
		if (items == null) items = new ArrayList<Notification>();
		// If there are several help notifications, the last one in the list wins, because each
		// match overwrites note.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).Type == Notification_Type.Notification_Type_Help)
			{
				note = items.get(i);
			}
		}
		
		if (note != null)
		{
			WebView webView = (WebView)findViewById(R.id.webView);
			String html = "<html><head><style>body{background-color:transparent; font-family:helvetica; margin:0; pagdding:0;}</style></head><body>";
			
			int startPosition = note.FileUrl.indexOf("v=");
			if (startPosition != -1)
			{
				// The id is the 11 characters right after "v=", so "…watch?v=abcdefghijk&t=5"
				// yields "abcdefghijk". If fewer than 11 characters follow, substring throws.
				String yt_id = note.FileUrl.substring(startPosition + 2).substring(0, 11);
				
				html += "<center>";
		    	// Phones get a 320×240 player and tablets 640×480, matching the 320px or 640px
		    	// text column below.
		    	if (!Preferences.isTablet(this)) 
		    		html += "<iframe class='youtube-player' type='text/html' width='320' height='240' src='https://www.youtube.com/embed/" + yt_id + "?html5=1' allowfullscreen frameborder='0'></iframe>";
		    	else
		    		html += "<iframe class='youtube-player' type='text/html' width='640' height='480' src='https://www.youtube.com/embed/" + yt_id + "?html5=1' allowfullscreen frameborder='0'></iframe>";
		    	html += "</center>";
			}
			
			// Description is inserted as raw HTML, so its markup renders as written.
			if (!Preferences.isTablet(this)) 
				html += "<div style='width:320px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
			else 
				html += "<div style='width:640px; padding-left:10px; padding-right:10px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
	    	
			html += "</body></html>";
			
			WebSettings webSettings = webView.getSettings();
			// JavaScript and plugins are enabled for the embedded player iframe.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginState(PluginState.ON);

			// handed on as written: loadData would read '#' and '%' in the description as URL escapes
			webView.loadDataWithBaseURL(null, html, "text/html", null, null);
		}
	}
	
	@Override public void onStart()
	{
		super.onStart();
		
		Leftbar.close(this);
		Service.getInstance(this).registerNotificationListener(this);
		Service.getInstance(this).getNotifications(this);
	}
	
	@Override protected void onStop() {
		// The listener is bound to start and stop, so replies reach this screen only while it is
		// started.
		Service.getInstance(this).removeNotificationListener(this);
		
		super.onStop();
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar)findViewById(R.id.updating);
	}
}
