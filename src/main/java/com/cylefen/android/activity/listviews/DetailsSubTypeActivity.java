/*
 * Shows the items of one loaded notification grouped by their SubDocType, one list row per group.
 * onCreate builds the layout, a header row and a sub-title from loadedNotification, which comes
 * from the base class and is dereferenced here, so it has to be non-null by then. gotNotifications
 * is the callback that receives the item list, regroups it, stores it and refreshes the adapter
 * and the loading message. The header click and nextSubTitle both reuse the sub-title text set in
 * onCreate.
 */
package com.cylefen.android.activity.listviews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylefen.android.HtmlStripper;
import com.cylefen.android.NotificationArrayAdapter;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.HomeBaseActivity;
import com.cylefen.android.activity.base.SubNotificationListActivity;
import com.cylefen.android.components.PullToRefreshListView;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import java.util.ArrayList;

public class DetailsSubTypeActivity extends SubNotificationListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_collection_items);
		
		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_Details;
		listResourceID = R.layout.listcell_details;			
		// type and listResourceID are set before this base overload runs; everything below reads
		// this.loadedNotification after it.
		onCreate(true, false);
		///////////////////////////////////////////
		
		// Get a layout inflater
	    LayoutInflater inflater = getLayoutInflater();
	    // Inflate the layout by referencing the id of this layout, passing it to
	    // the resource param of the inflate method
	    View header = inflater.inflate(R.layout.listcell_details,
	    	    (ViewGroup) findViewById(R.id.header_layout_root));
	    
	    PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);
	    // Add the new inflated view to the ListView
	    list.addHeaderView(header, null, false);
	    
	    TextView title = (TextView) header.findViewById(R.id.title);
	    // The title goes through HtmlStripper.UnescapeHtml before display, here and again in
	    // nextSubTitle.
	    title.setText("View all " + HtmlStripper.UnescapeHtml(this.loadedNotification.Title));
	    
		View subbar = findViewById(R.id.subbar);
		// Unlike in CollectionItemsActivity, the sub-title bar is always shown here.
		subbar.setVisibility(View.VISIBLE);
	    
	    final TextView pageSubTitle = (TextView) findViewById(R.id.pageSubTitle);
	    
	    // Only DocType DETAIL, TECHNICALDATABULLETINS and MSDS set a sub-title; others leave the
	    // layout text.
	    switch(this.loadedNotification.DocType)
		{
		case HomeBaseActivity.DETAIL:
			pageSubTitle.setText(R.string.heading_details);
			break;
		case HomeBaseActivity.TECHNICALDATABULLETINS:
			pageSubTitle.setText(R.string.heading_technicalbulletins);
			break;
		case HomeBaseActivity.MSDS:
			pageSubTitle.setText(R.string.heading_msds);
			break;
		default:
			break;
		}
	    
	    header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     // Passes the whole loaded notification plus the current sub-title text, so
			     // CollectionItemsActivity shows its sub-title bar unless that text is empty.
			     DetailsSubTypeActivity.this.startActivity(new Intent(DetailsSubTypeActivity.this, CollectionItemsActivity.class)
			     	.putExtra("notification", DetailsSubTypeActivity.this.loadedNotification)
			     	.putExtra("subTitle", pageSubTitle.getText()));
			}
		});
	    
	    // Joins the sub-title and the unescaped title. For example, heading "X" and title "Y" give
	    // "X - Y".
	    this.nextSubTitle = pageSubTitle.getText() + " - " + HtmlStripper.UnescapeHtml(this.loadedNotification.Title);
	}
	
	@Override
	public void gotNotifications(ArrayList<Notification> items) {
		final PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);

		// Each delivery clears the search field when one exists, and the list below is rebuilt
		// from the full set of items.
		if(searchField != null)
			searchField.setText("");
		
		// Group the received items by their sub document type
		ArrayList<Notification> groups = new ArrayList<Notification>();
		
		// Groups appear in first-seen order: SubDocTypes A, B, A give group A with two items, then
		// B with one. A null list (no network, nothing cached) gives no groups.
		if (items != null) for (Notification note : items) {
			Boolean found = false;
			// Group titles stay unique because a group is only created when no match was found, so
			// at most one group takes each note.
			for (Notification group : groups) {
				if(group.Title.equals(note.SubDocType)) {
					group.relatedItems.add(note);
					found = true; 
				}
			}
			
			if(!found) {
				// A new group copies Type and SubType from its first item, takes DocType and
				// ObjectID from loadedNotification, and starts with an empty DataTable.
				Notification group = new Notification();
				group.Title = note.SubDocType;
				group.Type = note.Type;
				group.SubType = note.SubType;
				group.DocType = this.loadedNotification.DocType;
				group.ObjectID = this.loadedNotification.ObjectID;
				group.DataTable = "";
				group.relatedItems = new ArrayList<Notification>();
				group.relatedItems.add(note);
				groups.add(group);
			}
		 }

		list.setVisibility(View.VISIBLE);
		listItems = groups;
		// The ungrouped items are kept on loadedNotification as its related items, while the list
		// shows only the groups.
		this.loadedNotification.relatedItems = items; 

		if (listItems == null)
			listItems = new ArrayList<Notification>();

		final TextView loadingMessage = (TextView) findViewById(R.id.loading);

		// An empty list reads as still loading while the service is updating, and as no results
		// otherwise; any rows hide the message.
		if (listItems.isEmpty() && Service.getInstance(this).isUpdating()) {
			loadingMessage.setText(R.string.ptr_loading);
			loadingMessage.setVisibility(View.VISIBLE);

		} else if (listItems.isEmpty()) {
			loadingMessage.setText(R.string.ptr_no_results);
			loadingMessage.setVisibility(View.VISIBLE);

		} else {
			loadingMessage.setVisibility(View.GONE);
		}

		// The adapter is created on the first delivery and refilled on later ones, so the list
		// keeps the same adapter.
		if (adaptor == null) {
			adaptor = new NotificationArrayAdapter(this, listResourceID, listItems);
			list.setAdapter(adaptor);

		} else {
			adaptor.Refill(listItems);
		}

		// Ends the pull-to-refresh state whether or not any items arrived.
		list.onRefreshComplete();
	}
}
