/*
 * Lists the detail documents of the type passed in the "docType" extra, and picks the page title
 * from that type. A header row that the list does not select is added above the pull-to-refresh
 * list, and tapping it opens CollectionItemsActivity with a notification built from this screen's
 * type and docType. Type, docType and row layout are set before the base onCreate(true, false)
 * overload runs, and the header is added after it.
 */
package com.cylefen.android.activity.listviews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.HomeBaseActivity;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.components.PullToRefreshListView;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class DetailsActivity extends BaseNotificationListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_details);

		// INIT VARIABLES //////////////////////////
		this.type = Notification.Notification_Type.Notification_Type_Details;
		Intent intent = getIntent();
		// The extra is cast to Integer and unboxed for the switch below, so the launching intent
		// is expected to carry "docType" as an integer.
		this.docType = (Integer) intent.getExtras().get("docType");
		
		final TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
		
		// Only DETAIL, TECHNICALDATABULLETINS and MSDS change the title; any other value keeps the
		// layout's own title.
		switch(docType)
		{
		case HomeBaseActivity.DETAIL:
			pageTitle.setText(R.string.heading_details);
			break;
		case HomeBaseActivity.TECHNICALDATABULLETINS:
			pageTitle.setText(R.string.heading_technicalbulletins);
			break;
		case HomeBaseActivity.MSDS:
			pageTitle.setText(R.string.heading_msds);
			break;
		default:
			break;
		}
		
			
		// The same row layout serves both the list cells and, below, the header row.
		listResourceID = R.layout.listcell_details;			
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
	    // The header reuses the title chosen above. For example, when heading_details is shown,
	    // the header reads "View all " followed by that heading.
	    title.setText("View all " + pageTitle.getText());
	    
	    header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notification carries this screen's type and docType, ObjectID -1 and the
				// title "All " plus the page title. No "subTitle" extra is sent, so
				// CollectionItemsActivity hides its sub-title bar.
				Notification n = new Notification();
				n.Type = DetailsActivity.this.type;
				n.DocType = DetailsActivity.this.docType;
				n.Title = "All " + pageTitle.getText();
				n.ObjectID = -1;
				
				DetailsActivity.this.startActivity(new Intent(DetailsActivity.this, CollectionItemsActivity.class)
			     	.putExtra("notification", n));
			}
		});

	}
}
