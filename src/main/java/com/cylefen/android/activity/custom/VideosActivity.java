/*
 * Video list screen. It locks phones to portrait, sets its layout and the Learn type, and lets the
 * base class wire the list. It then adds a header row that opens every video in
 * CollectionItemsActivity.
 */
package com.cylefen.android.activity.custom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseNotificationListActivity;
import com.cylefen.android.activity.listviews.CollectionItemsActivity;
import com.cylefen.android.components.PullToRefreshListView;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

public class VideosActivity extends BaseNotificationListActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
       
        // Tablets may still rotate.
        if (!Preferences.isTablet(this)) {
          	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    	
        setContentView(R.layout.activity_videos);

		type = Notification.Notification_Type.Notification_Type_Learn;
		listResourceID = R.layout.listcell_videos;
        
		// Called after setContentView and after type and listResourceID are set.
		onCreate(true, false); 

		final TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
		
		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.listcell_details, (ViewGroup)findViewById(R.id.header_layout_root));
		
		((PullToRefreshListView)findViewById(R.id.listView1)).addHeaderView(header, null, false);
		
		TextView title = ((TextView)header.findViewById(R.id.title));
		// pageTitle is read after the base setup, so it holds whatever title that setup wrote.
		title.setText("View all " + pageTitle.getText());
		
		
		header.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		  		final Notification n = new Notification();
				n.Type = type;
				n.DocType = docType;
				n.Title = "All "+pageTitle.getText();
				// -1 asks for all items rather than one. In SubNotificationListActivity, an
				// ObjectID of -1 also skips the SubDocType filter.
				n.ObjectID = -1;
				VideosActivity.this.startActivity(
						new Intent(VideosActivity.this, CollectionItemsActivity.class)
							.putExtra("notification", n)
						);
		    }
		});
        
    }
    
}
