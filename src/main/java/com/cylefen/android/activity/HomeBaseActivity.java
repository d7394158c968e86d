/*
 * Runs the home screen: it shows up to five news cards and a count of unseen updates, and
 * dispatches to the other screens. onCreate fills the cards from news cached in Preferences,
 * checks a remembered login and registers for push messages; onStart then asks the service for
 * fresh notifications, whose replies arrive in gotNotifications. gotNotifications rebuilds
 * newsItems, recounts updates and calls setup for each card, which writes every shown item back to
 * the cache read on the next onCreate. A "start" extra picks the screen that runStart opens; for
 * collection items the open waits in autoLoadNotificationID until notifications are loaded.
 */
package com.cylefen.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylefen.android.HtmlStripper;
import com.cylefen.android.MyBroadcastReceiver;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.activity.custom.HomeActivity.startActivity;
import com.cylefen.android.activity.custom.Leftbar;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.DetailsSubTypeActivity;
import com.cylefen.android.activity.listviews.FavoritesActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.SubmittalsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.cylefen.android.components.ImageLoader;
import com.cylefen.android.components.Share;
import com.cylefen.android.service.ILoginResponse;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.LoginResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Notification.Notification_Type;
import com.cylefen.android.service.Service;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.versico.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeBaseActivity 
	extends BaseActivity
	implements INotificationResponse
{

	/**
	 * These are the docType values passed to DetailsActivity. DETAIL also limits
	 * autoLoadNotification to detail documents.
	 */
	public final static int DETAIL = 3;
	public final static int TECHNICALDATABULLETINS = 5;
	public final static int MSDS = 6;
	
	AtomicInteger msgId = new AtomicInteger();
	
	/**
	 * -1 means no open is pending. runStart sets the id and autoLoadNotification resets it.
	 */
	protected int autoLoadNotificationID = -1;
	protected Notification_Type autoLoadNotificationType;
	/**
	 * Searches the service's loaded notifications for one matching the pending type, ObjectID and
	 * DocType DETAIL; with several matches the last one wins. The id is cleared whether or not a
	 * match was found, so each pending open is tried once.
	 */
	protected void autoLoadNotification()
	{
		Notification clicked = null;
		// null while nothing is loaded (no network, nothing cached): there is nothing to open
		if (Service.getInstance(this).notifications != null) for (Notification n: Service.getInstance(this).notifications)
		{
			if (n.Type == this.autoLoadNotificationType && n.ObjectID == autoLoadNotificationID && n.DocType == DETAIL) clicked = n;
		}
		
		if (clicked != null)
		{
			startActivityForResult(new Intent(this, DetailsSubTypeActivity.class)
				.putExtra("notification", clicked), 1);
		}
		
		autoLoadNotificationID = -1;
	}
	
	protected void runStart(startActivity tostart, Intent intent)
	{
		// Every screen is started for a result with request code 1.
		switch (tostart) 
		{
			case collectionitems:
				autoLoadNotificationID = intent.getExtras().getInt("id");
				autoLoadNotificationType = Notification_Type.Notification_Type_Details;
				// If the service has no notifications yet, the open is deferred. getNotifications
				// replies through gotNotifications, which calls autoLoadNotification while the id
				// is still set.
				if (Service.getInstance(this).notifications == null)
					Service.getInstance(this).getNotifications(this);
				else
					autoLoadNotification();
				break;
			case collections:
				startActivityForResult(new Intent(this, CollectionsActivity.class), 1);
				break;
			case details:
				startActivityForResult(new Intent(this, DetailsActivity.class).putExtra("docType", DETAIL), 1);
				break;
			case technicalbulletins:
				startActivityForResult(new Intent(this, DetailsActivity.class).putExtra("docType", TECHNICALDATABULLETINS), 1);
				break;
			case msds:
				startActivityForResult(new Intent(this, DetailsActivity.class).putExtra("docType", MSDS), 1);
				break;
			case favorites:
				startActivityForResult(new Intent(this, FavoritesActivity.class), 1);
				break;
			case help:
				startActivityForResult(new Intent(this, HelpActivity.class), 1);
				break;
			case settings:
				startActivityForResult(new Intent(this, SettingsActivity.class), 1);
				break;
			case login:
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
				break;
			case submittals:
				startActivityForResult(new Intent(this, SubmittalsActivity.class), 1);
				break;
			case news:
				startActivityForResult(new Intent(this, NewsActivity.class), 1);
				break;
			case updates:
				startActivityForResult(new Intent(this, UpdatesActivity.class), 1);
				break;
			default:
				break;
		}
	}
	
	@Override protected void onNewIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null)
		{
			// The "start" extra holds a startActivity value, and intents without it are ignored.
			startActivity tostart = (startActivity)intent.getExtras().get("start");
			if (tostart != null)
			{
				runStart(tostart, intent); 
			}
		}
	}
	
	View mainView = null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Preferences.isTablet(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The inflated view is kept in a field and inflated only when none exists yet.
		if (mainView == null) mainView = getLayoutInflater().inflate(R.layout.activity_home, null, false);
		setContentView(mainView);
			
		TextView DEV = (TextView)findViewById(R.id.DEV);
		if (DEV != null) DEV.setVisibility(View.GONE);
		
		Leftbar.setup(this);
		
		progressBar().setVisibility(View.GONE);
		
		// -1 is what the failure branch below stores to forget the login, so the check runs only
		// when a login was remembered.
		if (Preferences.getInstance(this).getRemember() != -1)
		{
			Service.getInstance(this).checkLogin(new ILoginResponse() {
				
				@Override
				public void gotResponse(LoginResponse response) {
					
					// A missing or failed response forgets the login and email, then fetches
					// notifications. A successful one stores the user id and email, clears the
					// service cache and refreshes the side bar login.
					if (response == null || !response.success)
					{
						Preferences.getInstance(HomeBaseActivity.this).setRemember(-1);
						Preferences.getInstance(HomeBaseActivity.this).setEmail(null);
						Service.getInstance(HomeBaseActivity.this).getNotifications(HomeBaseActivity.this);
					}
					else
					{
						Preferences.getInstance(HomeBaseActivity.this).setUserID(response._id);
						Preferences.getInstance(HomeBaseActivity.this).setEmail(response.email);
						Service.getInstance(HomeBaseActivity.this).clearCache(HomeBaseActivity.this);
						
						Leftbar.setLogin(HomeBaseActivity.this);
					}
				}
			});
		}
		
		// Before any reply arrives, the up to five news items that setup stored are passed through
		// gotNotifications so the cards show at once. Empty slots are skipped.
		if (newsItems == null)
		{
			ArrayList<Notification> ary = new ArrayList<Notification>(5);
			for (int i = 0; i < 5; i++)
			{
				Notification n = Preferences.getInstance(this).getNewForIndex(i);
				if (n != null) ary.add(n);
			}
			gotNotifications(ary);
		}
		
		Button updates = (Button)findViewById(R.id.notificationsbtn);
			updates.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(HomeBaseActivity.this, UpdatesActivity.class), 1);
				}
			});
			TextView notificationstxt = (TextView)findViewById(R.id.notificationstxt);
			notificationstxt.setText(String.format(getString(R.string.home_notifications_count), 0));
				
		if (MyBroadcastReceiver.checkPlayServices(this)) 
		{
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = MyBroadcastReceiver.getRegistrationId(this);

			// Registers for push messages only when no registration id is stored.
			if (regid.isEmpty()) 
			{
				MyBroadcastReceiver.registerInBackground(gcm, this);
			}
		}
		
		// a new Home (a notification tapped after Home was closed) opens the "start" screen too
		if (savedInstanceState == null) onNewIntent(getIntent());
	}
	
	@SuppressLint("NewApi")
	private void resizer()
	{
		// Runs only on tablets, where news2/news3 and news4/news5 sit side by side. After the next
		// layout, the shorter card of each pair gets the taller one's height as its minimum:
		// heights 120 and 90 set the second card's minimum to 120. The listener removes itself, so
		// each call adjusts once.
		if (Preferences.isTablet(HomeBaseActivity.this))
		{
			findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override public void onGlobalLayout() {
					
					//give the side-by-side news cells the same height
					View v1 = findViewById(R.id.news2);
					View v2 = findViewById(R.id.news3);
					
					int h1 = v1.getMeasuredHeight();
					int h2 = v2.getMeasuredHeight();
					
					if (h1 > h2)
						v2.setMinimumHeight(h1);
					else
						v1.setMinimumHeight(h2);
					
					//same for the second row
					View v3 = findViewById(R.id.news4);
					View v4 = findViewById(R.id.news5);
					
					int h3 = v3.getMeasuredHeight();
					int h4 = v4.getMeasuredHeight();
					
					if (h3 > h4)
						v4.setMinimumHeight(h3);
					else
						v3.setMinimumHeight(h4);
					
					findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	@Override
 	protected void onStart() {
 		super.onStart();
 		
        Leftbar.setLogin(this);
		Leftbar.close(this);
 		// The listener stays registered until onStop, so notification replies go to
 		// gotNotifications only while Home is started.
 		Service.getInstance(this).registerNotificationListener(this);
 		
 		if (Service.getInstance(this).isUpdating())
 		{
 			Service.getInstance(this).getNotifications(this);
 		}
 		else
 		{
 			Service.getInstance(this).getNotifications(true, this);
 		}
 	}
 	
 	@Override protected void onStop() {
		Service.getInstance(this).removeNotificationListener(this);
		
		super.onStop();
	}
	
	GoogleCloudMessaging gcm;
	String regid;
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning false keeps the options menu from showing.
		return false;
	}
	
	ArrayList<Notification> newsItems;
	
	@SuppressWarnings("unused")
	@Override
	public void gotNotifications(ArrayList<Notification> items) {
		// A collection-item open deferred by runStart is handled first, now that notifications are
		// loaded.
		if (autoLoadNotificationID != -1)
		{
			autoLoadNotification();
		}
		
		// without network or cache the service hands null: the news shown stay
		if (items == null) items = newsItems;
		
		int count = 0;
		newsItems = new ArrayList<Notification>();
		// An update counts as unseen only if neither its Viewed flag nor the viewed record in
		// Preferences marks it. For example, three updates with one flagged Viewed give a count of
		// 2.
		for (int i = 0; i < items.size(); i++)
		{
            Notification n = items.get(i);
            if (n.Type == Notification_Type.Notification_Type_News)
                    newsItems.add(n);
            if (n.Type == Notification_Type.Notification_Type_Update && !n.Viewed && !Preferences.getInstance(this).isViewedNotificaiton(n))
                    count ++;
		}
		
		TextView notifications = (TextView)findViewById(R.id.notificationstxt);
		notifications.setText(String.format(getString(R.string.home_notifications_count), count));
		
		TextView title1 = (TextView)findViewById(R.id.title1);
			TextView description1 = (TextView)findViewById(R.id.description1);
			// The first card has no image view, so setup skips the image for it.
			ImageView img1 = null;
			TextView posted1 = (TextView)findViewById(R.id.posted1);
			TextView type1 = (TextView)findViewById(R.id.type1);
			ImageButton info1 = (ImageButton)findViewById(R.id.info1);
			View news1 = findViewById(R.id.news1);
		
		TextView title2 = (TextView)findViewById(R.id.title2);
			TextView description2 = (TextView)findViewById(R.id.description2);
			ImageView img2 = (ImageView)findViewById(R.id.img2);
			TextView posted2 = (TextView)findViewById(R.id.posted2);
			TextView type2 = (TextView)findViewById(R.id.type2);
			ImageButton info2 = (ImageButton)findViewById(R.id.info2);
			View news2 = findViewById(R.id.news2);
			
		TextView title3 = (TextView)findViewById(R.id.title3);
			TextView description3 = (TextView)findViewById(R.id.description3);
			ImageView img3 = (ImageView)findViewById(R.id.img3);
			TextView posted3 = (TextView)findViewById(R.id.posted3);
			TextView type3 = (TextView)findViewById(R.id.type3);
			ImageButton info3 = (ImageButton)findViewById(R.id.info3);
			View news3 = findViewById(R.id.news3);
			
		TextView title4 = (TextView)findViewById(R.id.title4);
			TextView description4 = (TextView)findViewById(R.id.description4);
			ImageView img4 = (ImageView)findViewById(R.id.img4);
			TextView posted4 = (TextView)findViewById(R.id.posted4);
			TextView type4 = (TextView)findViewById(R.id.type4);
			ImageButton info4 = (ImageButton)findViewById(R.id.info4);
			View news4 = findViewById(R.id.news4);
			
		TextView title5 = (TextView)findViewById(R.id.title5);
			TextView description5 = (TextView)findViewById(R.id.description5);
			ImageView img5 = (ImageView)findViewById(R.id.img5);
			TextView posted5 = (TextView)findViewById(R.id.posted5);
			TextView type5 = (TextView)findViewById(R.id.type5);
			ImageButton info5 = (ImageButton)findViewById(R.id.info5);
			View news5 = findViewById(R.id.news5);
			
		// Card positions 0–4 map to newsItems indices, the same indices onCreate reads back from
		// the cache.
		setup(0, title1, description1, img1, posted1, type1, info1, news1);
		setup(1, title2, description2, img2, posted2, type2, info2, news2);
		setup(2, title3, description3, img3, posted3, type3, info3, news3);
		setup(3, title4, description4, img4, posted4, type4, info4, news4);
		setup(4, title5, description5, img5, posted5, type5, info5, news5);
		
        resizer();

        Button viewall = (Button)findViewById(R.id.viewallrecentactivity);
        viewall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    startActivityForResult(new Intent(HomeBaseActivity.this, NewsActivity.class), 1);
            }
        });
	}
	
	private void setup(final int index, TextView title, TextView description, ImageView img, TextView posted, TextView type, ImageButton info, View news)
	{
		// a card with no news in the latest list is hidden, so its old news can't be shown or tapped
		if (news != null) news.setVisibility(newsItems.size() <= index ? View.GONE : View.VISIBLE);
		// Returns before filling when the card has no item or its layout has no title view.
		if (newsItems.size() <= index || title == null)
			return;
		
		Notification n = newsItems.get(index);
		
		if (title != null)
			title.setText(HtmlStripper.UnescapeHtml(n.Title));
		
		if (description != null)
		{
			String desc;
			// The plain-text description is preferred. When it is empty, tags are stripped from
			// the HTML one instead.
			if (n.DescriptionNoHtml == null || n.DescriptionNoHtml.equals(""))
				desc = HtmlStripper.UnescapeHtml(HtmlStripper.StripTagsCharArray(n.Description));
			else
				desc = HtmlStripper.UnescapeHtml(n.DescriptionNoHtml);
			
			// Long text is cut to 200 characters including the ellipsis: a 250-character
			// description becomes its first 197 characters plus "...".
			if (desc.length() > 200)
				desc = desc.substring(0, 197) + "...";

			if (description != null) description.setText(desc);
		}
		
		if (img != null)
		{
			// Cleared first so an earlier image does not stay visible while the new one loads.
			img.setImageResource(android.R.color.transparent);
			
			if (n.ImageUrl == null || n.ImageUrl.equals(""))
				img.setImageResource(n.getDefaultImageID());
			else
				new ImageLoader(img, this, n.getDefaultImageID()).execute(n.ImageUrl);
		}

		if (type != null) type.setText(n.SubType);
		if (posted != null && n.Updated != null && n.Updated != new Date()) posted.setText(DateFormat.getDateFormat(this).format(n.Updated));
		
		// Caches the shown item under its card index so the next onCreate can display it before
		// the network replies.
		Preferences.getInstance(this).setNews(n, index);
		
		if (news != null)
		{
			news.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is read from newsItems at tap time, so a card opens whatever
					// currently sits at its index.
					Notification clicked = newsItems.get(index);
					if (clicked != null)
						startActivity(new Intent(HomeBaseActivity.this, ViewItemActivity.class).putExtra("notification", clicked));
				}
			});
		}
		
		if (info != null)
		{
			info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Notification clicked = newsItems.get(index);
					if (clicked != null)
						Share.buildShareWindow(clicked, HomeBaseActivity.this);
				}
			});
		}
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar)findViewById(R.id.updating);
	}
}
