/*
 * Lets the user choose which collections contain the notification passed in the "notification"
 * extra, and sends only the memberships that changed. On start it asks the service for
 * notifications, and gotNotifications keeps the collection-type ones as holders. checkCollections
 * then fetches each collection's related items one request at a time, with currentCollection
 * marking the reply being awaited. Once all are loaded, each tick starts as whether that
 * collection already holds the notification, and OK posts the differences before closing.
 */
package com.cylefen.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylefen.android.AddItemArrayAdapter;
import com.cylefen.android.AddItemArrayAdapter.holder;
import com.cylefen.android.HtmlStripper;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.service.CollectionUpdate;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Notification.Notification_Type;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import java.util.ArrayList;

public class AddToCollectionActivity 
	extends BaseActivity
	implements INotificationResponse
{

	private ArrayList<holder> notes;
	private Notification loadedNotification;
	
	/**
	 * Collection whose related items were last requested. While it is non-null, the next
	 * gotNotifications call carries that collection's items; while it is null, the call carries
	 * the full notification list.
	 */
	private Notification currentCollection = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Preferences.isTablet(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_add_to_collection);
		
		Intent intent = getIntent();
		loadedNotification = (Notification)intent.getExtras().get("notification");
		
		Button btnBottomOK = (Button)findViewById(R.id.btnBottomOK);
		Button btnBottomCancel = (Button)findViewById(R.id.btnBottomCancel);
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		TextView pageSubTitle = (TextView)findViewById(R.id.pageSubTitle);
		
		pageSubTitle.setText(HtmlStripper.UnescapeHtml(loadedNotification.Title));
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnBottomCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnBottomOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView listView = (ListView)findViewById(R.id.listView1);
				
				ArrayList<CollectionUpdate> list = new ArrayList<CollectionUpdate>();
				for (int i = 0; i < ((AddItemArrayAdapter)listView.getAdapter()).getCount(); i++)
				{
					holder h = ((AddItemArrayAdapter)listView.getAdapter()).getItem(i);
					
					// Only a tick that differs from its loaded state becomes an update. A
					// collection that held the notification and is now unticked yields shouldAdd
					// false, and a newly ticked one yields true. Untouched rows send nothing.
					if (h.originalValue != h.selected)
					{
						CollectionUpdate cu = new CollectionUpdate();
						cu.collection = h.note;
						cu.n = loadedNotification;
						cu.shouldAdd = h.selected;
						
						list.add(cu);
					}
				}
				
				if (list.size() != 0)
				{
					Service.getInstance(AddToCollectionActivity.this).setCollectionItems(list, null);
				}
				
				finish();
			}
		});
	}
	
	@Override protected void onStart() {
		super.onStart();
		
		Service.getInstance(this).registerNotificationListener(this);
		Service.getInstance(this).getNotifications(this);
	}
	
	@Override protected void onStop() {
		Service.getInstance(this).removeNotificationListener(this);
		
		super.onStop();
	}

	@Override
	public void gotNotifications(ArrayList<Notification> items) {

		if (currentCollection == null)
		{
			// Serves only as a factory for holders via getHolder. It is built before notes is
			// replaced, so it gets the previous list and is never displayed.
			AddItemArrayAdapter adp = new AddItemArrayAdapter(this, 0, notes);
			notes = new ArrayList<AddItemArrayAdapter.holder>();
			for (Notification n : items)
			{
				if (n.Type == Notification_Type.Notification_Type_Collection)
				{
					AddItemArrayAdapter.holder h = adp.getHolder();
					h.note = n;
					notes.add(h);
				}
			}
		}
		else
		{
			// A null reply still marks the collection as loaded with an empty list, so
			// checkCollections moves on instead of requesting the same collection again.
			if (items == null) items = new ArrayList<Notification>();
			currentCollection.relatedItems = items;
			currentCollection = null;
		}
		
		checkCollections();
	}
	
	private void checkCollections()
	{
		ProgressBar bar = (ProgressBar)findViewById(R.id.updatingBar);
		// The bar counts loaded collections. With 3 collections where the first two already have
		// items, progress goes to 1, then 2, then the third is requested and the loop stops at 2
		// of 3.
		bar.setMax(notes.size());
		bar.setProgress(0);
		bar.setVisibility(View.VISIBLE);
		
		int c = 0;
		for (holder n : notes)
		{
			if (n.note.relatedItems == null)
			{
				currentCollection = n.note;
				// The reply comes back through gotNotifications, which stores it and calls this
				// method again to request the next collection.
				Service.getInstance(this).getCollectionNotifications(n.note.ObjectID, this, this);
				break;
			}
			else
			{
				c++;
				bar.setProgress(c);
			}
		}
		
		if (currentCollection == null) //every collection is loaded, fill the list
		{
			for (holder n : notes)
			{
				if (n.note.relatedItems.contains(loadedNotification))
				{
					n.originalValue = true;
					n.selected = true;
				}
				else
				{
					n.originalValue = false;
					n.selected = false;
				}
			}
			
			bar.setVisibility(View.GONE);
			ListView listView = (ListView)findViewById(R.id.listView1);
			listView.setAdapter(new AddItemArrayAdapter(this, R.layout.listcell_additem, notes));
		}
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar)findViewById(R.id.updating);
	}
}
