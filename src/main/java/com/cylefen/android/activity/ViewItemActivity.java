/*
 * Shows one notification from the intent extras in a WebView. By file type it loads generated
 * HTML, a remote page, raw HTML, a hosted PDF viewer, or a Flickr set that loads asynchronously
 * and is rendered in gotFlickrResponse. The bottom buttons share, open externally, add to a
 * collection or ask Service to toggle the favourite; Service answers through gotNotifications,
 * which flips isFav and redraws the icon with setFav. Page load progress drives Service's updating
 * flag, and the update listener is registered only between onStart and onStop.
 */
package com.cylefen.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylefen.android.FileCache;
import com.cylefen.android.HtmlStripper;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.components.Flickr;
import com.cylefen.android.components.FlickrPhoto;
import com.cylefen.android.components.FlickrPhotoSize;
import com.cylefen.android.components.IFlickrResponse;
import com.cylefen.android.components.OpenIn;
import com.cylefen.android.components.Share;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.versico.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
* ViewItemActivity
* 
* Displays Html return from notification objects
* 
*/
public class ViewItemActivity extends BaseActivity implements IFlickrResponse, FileCache.FileDownloadedListener, INotificationResponse
{
    /**
     * True while this activity has turned Service's updating flag on and not yet off, so each
     * setUpdating(true) is matched by one setUpdating(false).
     */
    boolean updating = false;
    /**
     * Local favourite state: seeded from Service.isFavorite in loadNotification and flipped in
     * gotNotifications after a toggle request.
     */
    boolean isFav = false;
    Notification parent = null;
    
    /**
     * The launching intent must carry an extras bundle, and its 'notification' and 'parent' values
     * must be Notification objects, as BaseNotificationListActivity puts them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // phones are locked to portrait
        if(!Preferences.isTablet(this))
        {
        	// Tablets are left free to rotate; every other device is pinned to portrait.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(R.layout.activity_view_item);
        
        // get controls
        Button bottomShare = (Button) findViewById(R.id.btnBottomShare);
        Button bottomFavorite = (Button) findViewById(R.id.btnBottomFavorite);
        Button bottomOpen = (Button) findViewById(R.id.btnBottomOpen);
        Button bottomAdd = (Button) findViewById(R.id.btnBottomAdd);
        WebView webView = (WebView) findViewById(R.id.webView);
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        
        // get intent vars
        Intent intent = getIntent();
        final Notification loadedNotification = (Notification)intent.getExtras().get("notification");
        final Notification parentNotification = (Notification)intent.getExtras().get("parent");
        
        // set up web settings
        WebSettings webSettings = webView.getSettings();
        // Scripts and plugins are on so the embedded YouTube iframe player and loaded remote pages
        // can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() 
        {
            public void onProgressChanged(WebView view, int newProgress) 
            {
                super.onProgressChanged(view, newProgress);
                // Progress works with a gap: below 50 turns updating on, above 90 turns it off,
                // and 50 to 90 changes nothing; e.g. progress 10, 70, 100 gives one switch on at
                // 10 and one switch off at 100.
                if(!updating)
                {
	                if(newProgress < 50)
	                {
	                	Service.getInstance(ViewItemActivity.this).setUpdating(true);
	                	updating = true;
	                }
                }
                if(updating)
                {
	            	if(newProgress > 90)
			        {
			        	Service.getInstance(ViewItemActivity.this).setUpdating(false);
			        	updating = false;
			        }
                }
            }
        });
        webSettings.setBuiltInZoomControls(true);
        
        // finish() does not return from onCreate, so the subtitle and button setup below still run
        // when no notification was passed.
        if(loadedNotification==null)
        {
        	// no notification, don't show
        	finish();
        }
        else
        {
        	// follow notification logic thing
        	loadNotification(loadedNotification, webView);
        	
        	TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
            pageTitle.setText(HtmlStripper.UnescapeHtml(loadedNotification.Title));
        }
        
        // set up sub title
        RelativeLayout subbar = (RelativeLayout) findViewById(R.id.subbar);
        // The subtitle bar appears only when a parent notification was passed, showing that
        // parent's unescaped title.
        if(parentNotification != null)
        {
        	TextView pageSubTitle = (TextView) findViewById(R.id.pageSubTitle);
            pageSubTitle.setText(HtmlStripper.UnescapeHtml(parentNotification.Title));
            subbar.setVisibility(View.VISIBLE);
        }
        else
        {
        	subbar.setVisibility(View.GONE);
        }
        
        // set up buttons
        backButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
        // A user ID of -1, the same value the list screens treat as not logged in, hides the
        // favourite and add-to-collection buttons.
        if(Preferences.getInstance(this).getUserID() == -1)
        {
        	bottomFavorite.setVisibility(View.GONE);
        	bottomAdd.setVisibility(View.GONE);
        }
        bottomShare.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Share s = new Share();
				s.OpenShare(loadedNotification, ViewItemActivity.this);
			}
		});
        bottomFavorite.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Requests the opposite of the current isFav but leaves the icon alone; the
				// activity is passed as the response, so the change shows only when Service calls
				// gotNotifications.
				Service.getInstance(ViewItemActivity.this).setFavorite(loadedNotification, !ViewItemActivity.this.isFav, ViewItemActivity.this, ViewItemActivity.this);
			}
		});
        bottomOpen.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				OpenIn open = new OpenIn();
				open.RunOpenIn(loadedNotification, ViewItemActivity.this);
			}
		});
        bottomAdd.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(ViewItemActivity.this, AddToCollectionActivity.class).putExtra("notification", loadedNotification));
			}
		});
        
        progressBar().setVisibility(View.GONE);
    }

	@Override
    public void onStart() 
	{
		super.onStart();
		// Paired with removal in onStop, so the registration spans only the started period.
		Service.getInstance(this).registerUpdateListener(this);
	}
	
	@Override
    public void onStop() 
    {
    	super.onStop();
    	Service.getInstance(this).removeUpdateListener(this);
    }
	
	/**
	 * Builds a default page first (video embed plus description, or floated image plus
	 * description), then picks what to load: a FileUrl ending in .pdf wins over every file type,
	 * then Flickr, Course, Link and Content, and only the final else loads the default page.
	 * Favourite state is read last.
	 */
	private void loadNotification(Notification note, WebView webView)
	{
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// Sends an app view tagged with the data table, object ID and sub type joined by dashes,
		// e.g. 'View-Items-42-Spec'.
		easyTracker.send(MapBuilder.createAppView().set("&cd", "View-" + note.DataTable + "-" + note.ObjectID + "-" + note.SubType).build());
		String html = "<html><head><style>body{background-color:transparent; font-family:helvetica; margin:0; pagdding:0;}</style></head><body>";
		if(note.FileType == Notification.Notification_File_Type.Notification_File_Type_YouTube || note.FileType == Notification.Notification_File_Type.Notification_File_Type_Video)
		{
			// e.g. http://www.youtube.com/watch?v=<id>
			int startPosition = note.FileUrl.indexOf("v=");
			if (startPosition != -1)
			{
				String yt_id = note.FileUrl.substring(startPosition + 2);
				html += "<center>";
				// Phones get a 320x240 player and tablets 640x480, matching the description column
				// widths below.
				if(!Preferences.isTablet(this))
				{
					html += "<iframe class='youtube-player' type='text/html' width='320' height='240' src='http://www.youtube.com/embed/" + yt_id + "?html5=1' allowfullscreen frameborder='0'></iframe>";
				}
				else
				{
					html += "<iframe class='youtube-player' type='text/html' width='640' height='480' src='http://www.youtube.com/embed/" + yt_id + "?html5=1' allowfullscreen frameborder='0'></iframe>";
				}
				html+="</center>";
			}
			if(!Preferences.isTablet(this))
			{
				html += "<div style='width:320px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
			}
			else
			{
				html += "<div style='width:640px; padding-left:10px; padding-right:10px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
			}
		}
		else
		{
			if(note.ImageUrl != null && !note.ImageUrl.isEmpty())
			{
				// The thumbnail floats left, capped at 100px each way, so the description wraps
				// beside it.
				html += "<img src='" + note.ImageUrl + "' style='float:left; padding-right:10px; padding-bottom:10px; max-width:100px; max-height:100px;' />" + note.Description;
			}
			else
			{
				html += note.Description;
			}
		}
		html += "</body></html>";
		
		
		//parse file urls for pdf support
		if(note.FileUrl != null && note.FileUrl.endsWith(".pdf"))
		{
			String LinkTo;
		    try 
		    {
		        LinkTo = URLEncoder.encode(note.FileUrl, "UTF-8");
		        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + LinkTo);
		    } 
		    catch (UnsupportedEncodingException e1) 
		    { }
		}
		else if(note.FileType == Notification.Notification_File_Type.Notification_File_Type_Flicker)
		{
			Flickr f = new Flickr();
			// Takes the text after 'sets/' and trims one slash from each end, e.g.
			// '.../sets/7215/' gives '7215'; the URL must contain 'sets/'.
			String s = note.FileUrl.substring(note.FileUrl.indexOf("sets/") + 5);
			if(s.startsWith("/"))
				s = s.substring(1);
			if(s.endsWith("/"))
				s = s.substring(0,  s.length()-1);
			// The set is fetched asynchronously; the photos are rendered later in
			// gotFlickrResponse.
			f.getSetPhotos(s, this);
		}
		else if(note.FileType == Notification.Notification_File_Type.Notification_File_Type_Course)
		{
			// Course discards the page built above and starts again, preferring ImageUrl2x over
			// ImageUrl.
			html = "<html><head><style>body{background-color:transparent; font-family:helvetica; margin:0; pagdding:0;}</style></head><body>";
			if (note.ImageUrl2x != null && !note.ImageUrl2x.isEmpty())
			{
				html += "<center><img src='" + note.ImageUrl2x + "' style='max-width:320px; max-height:240px;' /></center>";
			}
			else if (note.ImageUrl != null && !note.ImageUrl.isEmpty())
			{
				html += "<center><img src='" + note.ImageUrl + "' style='max-width:320px; max-height:240px;' /></center>";
			}
			if(!Preferences.isTablet(this))
			{
				html += "<div style='width:320px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
			}
			else
			{
				html += "<div style='width:640px; padding-left:10px; padding-right:10px; padding-top:10px; margin:0 auto;'>" + note.Description + "</div>";
			}
			
			html += "<center><a href='" + note.Link + "'><img style='width:200px;' src='openinbrowser.png' alt='Open in Browser' /></a></center>";
			html += "</body></html>";
			// The asset base URL lets the relative openinbrowser.png resolve from the app's assets
			// folder.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", null, null);
		}
		else if(note.FileType == Notification.Notification_File_Type.Notification_File_Type_Link)
		{
			webView.loadUrl(note.Link);
		}
		else if(note.FileType == Notification.Notification_File_Type.Notification_File_Type_Content)
		{
			// For Content, FileUrl holds the HTML markup itself rather than an address.
			webView.loadDataWithBaseURL(null, note.FileUrl, "text/html", null, null);
		}
		else
		{
			webView.loadDataWithBaseURL(null, html, "text/html", null, null);
		}
		isFav = Service.getInstance(this).isFavorite(note);
		setFav();
	}
	
	/**
	 * Shows favorite_on or favorite_off as the button's top drawable according to isFav.
	 */
	private void setFav()
	{
		 Button bottomFavorite = (Button) findViewById(R.id.btnBottomFavorite);
		 if(isFav)
			 bottomFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorite_on, 0, 0);
		 else
		 	 bottomFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorite_off, 0, 0);
	}

	/**
	 * Renders the set as a centred column of image and title. Each photo takes the size labelled
	 * Medium, else its first size: [Square, Medium, Large] gives Medium and [Square, Large] gives
	 * Square. Each photo needs at least one size; a null list blanks the page.
	 */
	@Override
	public void gotFlickrResponse(ArrayList<FlickrPhoto> items) 
	{
		WebView webView = (WebView) findViewById(R.id.webView);
		
		if(items != null)
		{
			String html = "<html><head><style>body{background-color:transparent; font-family:helvetica; margin:0; pagdding:0; text-align:center;}</style></head><body>";
			for(FlickrPhoto flickrPhoto: items)
		    {
		    	FlickrPhotoSize s = null;
				for(FlickrPhotoSize size : flickrPhoto.sizes)
				{
					if(s == null)
						s = size;
					if("Medium".equals(size.label))
						s = size;
				}
		    	
		    	html += "<img src='"+s.src+"' /><br>"+flickrPhoto.title + "<br><br>";
		    }
			html+="</body></html>";
			webView.loadData(html, "text/html", null);
		}
		else
		{
			webView.loadData("", "text/html", null);
		}
	}

	@Override
	public void fileDownlaodError(String errorPath) 
	{
		
	}

	@Override
	public void fileDownloaded(String fileName) 
	{
		WebView webView = (WebView) findViewById(R.id.webView);
		// A null file name leaves the current page in place; otherwise the file is opened through
		// the same hosted viewer as PDF notes.
		if(fileName != null)
		{
			String LinkTo;
		    try 
		    {
		        LinkTo = URLEncoder.encode(fileName, "UTF-8");
		        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + LinkTo);
		    } 
		    catch (UnsupportedEncodingException e1) 
		    { }
		}
	}

	/**
	 * Flips rather than re-reads the favourite state, so each non-null call must answer one toggle
	 * request.
	 */
	@Override
	public void gotNotifications(ArrayList<Notification> items) 
	{
		// null when setFavorite failed: nothing was saved, so the icon stays
		if (items != null) isFav = !isFav;
		setFav();
	}

	@Override
	public ProgressBar progressBar() 
	{
		return (ProgressBar) findViewById(R.id.updating);
	}
}
