/*
 * Shared base for notification list screens: a subclass sets its layout, listResourceID, type and
 * docType, then calls onCreate(showUI, hasSearch) to wire the list, search header, clicks and
 * pull-to-refresh. While the list is visible, onStart registers with Service and requests
 * notifications. gotNotifications keeps only items matching type and docType, fills or refills the
 * adapter and picks the empty-state message; runSearch picks it again after each filter. Scroll
 * state and search text are saved in onStop and restored in onStart.
 */
package com.cylefen.android.activity.base;

import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylefen.android.NotificationArrayAdapter;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.custom.Leftbar;
import com.cylefen.android.activity.listviews.CollectionItemsActivity;
import com.cylefen.android.activity.listviews.DetailsSubTypeActivity;
import com.cylefen.android.activity.listviews.SubmittalCollectionsActivity;
import com.cylefen.android.components.PullToRefreshListView;
import com.cylefen.android.components.Share;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import java.util.ArrayList;

public class BaseNotificationListActivity extends BaseActivity implements INotificationResponse
{
	/**
	 * Filtered items for this screen; null until the first gotNotifications, which the click
	 * handlers check before using the adapter.
	 */
	protected ArrayList<Notification> listItems = null;
	protected NotificationArrayAdapter adaptor = null;
	protected int listResourceID;
	protected Notification.Notification_Type type;
	/**
	 * -1 disables the DocType filter; any other value must equal an item's DocType for it to be
	 * listed.
	 */
	protected int docType = -1;
	/**
	 * List state saved in onStop and restored in onStart; search holds the search field text the
	 * same way.
	 */
	Parcelable state;
	String search;
	EditText searchField;
	
	
	/**
	 * Helper, not the Activity lifecycle method: it looks up views, so it must run after
	 * setContentView, and a null Boolean would fail when unboxed.
	 */
	protected void onCreate(Boolean showUI)
	{
		onCreate(showUI,true);
	}
	
	/**
	 * Makes the message tappable to open HomeActivity at the login start; SINGLE_TOP with
	 * CLEAR_TOP reuses an existing HomeActivity and drops activities above it.
	 */
	protected void setUpLogin()
	{
		TextView loadingMessage = (TextView) findViewById(R.id.loading);
        loadingMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseNotificationListActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("start", HomeActivity.startActivity.login));
			}
		});
	}
	
	/**
	 * Removes that tap so non-login messages do nothing when touched.
	 */
	protected void destoryLogin()
	{
		TextView loadingMessage = (TextView) findViewById(R.id.loading);
		loadingMessage.setOnClickListener(null);
	}
	
	@SuppressWarnings("unused")
	protected void onCreate(Boolean showUI, Boolean hasSearch)
	{
		// The left bar is set up only when the layout contains it.
		if(findViewById(R.id.leftbar_topbutton) != null)
		{
			Leftbar.setup(this);
		}
		
		// set up bottom bar back button
		ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
		if(backButton != null)
		{
	        backButton.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}
		
		// get list
		PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);
		
		// Hiding the list here also stops onStart from registering with Service or fetching, since
		// it checks the list's visibility.
		if(!showUI)
        {
        	// updating, don't show
        	list.setVisibility(View.GONE);
       	}
        else
        {
        	list.setVisibility(View.VISIBLE);
        }
		if(showUI)
		{
			// set up pull down refresh list
	        list.setShowLastUpdatedText(true);
	       
	        if(hasSearch)
	        {
		        LayoutInflater inflater = getLayoutInflater();
	
				View header = inflater.inflate(R.layout.list_search_header, (ViewGroup)findViewById(R.id.header_layout_root));
				// The header is added unselectable, so taps on it are not treated as items.
				list.addHeaderView(header, null, false);
				
				Button searchbtn = (Button)header.findViewById(R.id.list_search_btn);
				
				searchField = (EditText)header.findViewById(R.id.list_search_field);
				
				searchbtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						if (adaptor != null)
							runSearch();
					}					
					
				});
				
				// filter the list as the search text changes
				searchField.addTextChangedListener(new TextWatcher() {
	
					@Override
					public void afterTextChanged(Editable s) {
						// Runs only once an adapter exists, which happens on the first
						// gotNotifications.
						if(adaptor!= null && searchField != null)
							runSearch();
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
	
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					
				});
	        }
	
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		        	boolean opened = false;
		        	
		        	// Only rows containing an info1 view open the share window; returning true
		        	// consumes the long press.
		        	if(listItems != null && view.findViewById(R.id.info1) != null)
		        	{
			            Notification clicked = adaptor.getItem(position);
			            
			            Share.buildShareWindow(clicked, BaseNotificationListActivity.this);
			            
			            opened = true;
		        	}
		            
		            return opened;
		        }
		    });
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The size check keeps stale positions from reading past the current items.
					if(listItems != null && listItems.size() > position)
					{
						final Notification clicked = adaptor.getItem(position);
						if(clicked != null)
						{
							Notification.Notification_Type t = type;
							// change type if in notifications list
							if(type == Notification.Notification_Type.Notification_Type_Update)
							{
								if(Preferences.getInstance(BaseNotificationListActivity.this).getUserID()!=-1)
									Service.getInstance(BaseNotificationListActivity.this).setViewed(clicked);
								
								clicked.Viewed = true;
								
								Preferences.getInstance(BaseNotificationListActivity.this).setViewedNotification(clicked);
								
								t = clicked.OriginalType;
							}
							
							// Submittal wizard, details, and collection or learn items open their
							// own list screens; everything else opens ViewItemActivity.
							if(t == Notification.Notification_Type.Notification_Type_SubmittalWizard)
							{
								startActivity(new Intent(BaseNotificationListActivity.this, SubmittalCollectionsActivity.class).putExtra("notification", clicked));
							}
							else if(t == Notification.Notification_Type.Notification_Type_Details)
							{
								startActivity(new Intent(BaseNotificationListActivity.this, DetailsSubTypeActivity.class).putExtra("notification", clicked));
							}
							else if(t == Notification.Notification_Type.Notification_Type_Collection || t == Notification.Notification_Type.Notification_Type_Learn)
							{
								startActivity(new Intent(BaseNotificationListActivity.this, CollectionItemsActivity.class).putExtra("notification", clicked));
								
							}
							else
							{
								//view item
								startActivity(new Intent(BaseNotificationListActivity.this, ViewItemActivity.class).putExtra("notification", clicked));
							}
						}
					}
				}
			});
			list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
			{
	            @Override
	            public void onRefresh() 
	            {
	            	// Pull-to-refresh passes true, unlike the plain request in onStart; the answer
	            	// comes back through gotNotifications.
	            	Service.getInstance(BaseNotificationListActivity.this).getNotifications(true, BaseNotificationListActivity.this);
	            }
	        });
			progressBar().setVisibility(View.GONE);
		}
	}

	/**
	 * Filters the adapter by the search text and, once filtering ends, shows the same message as
	 * gotNotifications but judged on the filtered count. Checks run in order: loading while
	 * Service updates, then the login prompt for the updates list without a user, then no results.
	 * For example, count 0, not updating, Update type and user -1 gives the login prompt.
	 */
	private void runSearch() 
	{
		if(adaptor!= null && adaptor.getFilter() != null && searchField != null)
			adaptor.getFilter().filter(searchField.getText(), new Filter.FilterListener() {
				
				@Override
				public void onFilterComplete(int count) 
				{
					TextView loadingMessage = (TextView) findViewById(R.id.loading);
		            if(adaptor.getCount() == 0 && Service.getInstance(BaseNotificationListActivity.this).isUpdating())
		            {
		            	loadingMessage.setText(R.string.ptr_loading);
		            	loadingMessage.setVisibility(View.VISIBLE);
		            	destoryLogin();
		            }
		            else if(adaptor.getCount() == 0 && type == Notification.Notification_Type.Notification_Type_Update && Preferences.getInstance(BaseNotificationListActivity.this).getUserID() == -1)
		            {
		            	loadingMessage.setText(R.string.ptr_no_results_login);
		            	loadingMessage.setVisibility(View.VISIBLE);
		            	setUpLogin();
		            }
		            else if(adaptor.getCount() == 0)
		            {
		            	loadingMessage.setText(R.string.ptr_no_results);
		            	loadingMessage.setVisibility(View.VISIBLE);
		            	destoryLogin();
		            }
		            else
		            {
		            	loadingMessage.setVisibility(View.GONE);
		            	destoryLogin();
		            }
				}
			});
	}

	@Override
    protected void onStart()
    {
        super.onStart();
        
        // Refreshes the left bar's login state and closes it each time the screen starts.
        Leftbar.setLogin(this);
        Leftbar.close(this);
        
        PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView1);
        
        if(list.getVisibility()==View.VISIBLE)
        {
	        Service.getInstance(this).registerNotificationListener(this);
	        Service.getInstance(this).getNotifications(this);
        }

        if(state != null)
        {
        	// Restores the scroll position saved in onStop.
        	list.onRestoreInstanceState(state);
        }
        
        if(search != null && searchField != null)
        {
        	// Setting the text fires the watcher, so the restored search is applied at once.
        	searchField.setText(search);
        }
    }

    @Override
    protected void onStop()
    {
        // Paired with the registration in onStart.
        Service.getInstance(this).removeNotificationListener(this);
        
        PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView1);
        
        state = list.onSaveInstanceState();
        
        if(searchField != null)
        	search = searchField.getText().toString();
        super.onStop();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void gotNotifications(ArrayList<Notification> items) 
	{
		PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView1);
		
		// Clearing the search first fires runSearch on the old adapter and lets the new results
		// show unfiltered.
		if(searchField != null)
			searchField.setText("");
		
		listItems = new ArrayList<Notification>();
		
		for(int i=0; items != null && i<items.size(); i++)
        {
			// With type Collection and docType 3, a Collection item of DocType 3 is kept and one
			// of DocType 5 dropped; docType -1 keeps every Collection item. Null items give an
			// empty list.
			if(items.get(i).Type== type && (docType== -1 || items.get(i).DocType == docType))
				listItems.add(items.get(i));
        }
		
		
		TextView loadingMessage = (TextView) findViewById(R.id.loading);
        // Same message order as runSearch, judged on the unfiltered list.
        if(listItems.isEmpty() && Service.getInstance(this).isUpdating())
        {
        	loadingMessage.setText(R.string.ptr_loading);
        	loadingMessage.setVisibility(View.VISIBLE);
        	destoryLogin();
        }
        else if(listItems.isEmpty() && type == Notification.Notification_Type.Notification_Type_Update && Preferences.getInstance(this).getUserID() == -1)
        {
        	loadingMessage.setText(R.string.ptr_no_results_login);
        	loadingMessage.setVisibility(View.VISIBLE);
        	setUpLogin();
        }
        else if(listItems.isEmpty())
        {
        	loadingMessage.setText(R.string.ptr_no_results);
        	loadingMessage.setVisibility(View.VISIBLE);
        	destoryLogin();
        }
        else
        {
        	loadingMessage.setVisibility(View.GONE);
        	destoryLogin();
        }

		// The adapter is created once and refilled afterwards, so the list keeps the same adapter
		// and its filter.
		if(adaptor == null)
		{
			adaptor = new NotificationArrayAdapter(this, listResourceID, listItems);
	        list.setAdapter(adaptor);
		}
		else
		{
			adaptor.Refill(listItems);
		}
		
	    // tell list to re-fresh
        list.onRefreshComplete();
        // Shows the list even if onCreate hid it, after onRefreshComplete has ended the pull
        // state.
        list.setVisibility(View.VISIBLE);
	}

	@Override
	public ProgressBar progressBar() 
	{
		return (ProgressBar) findViewById(R.id.updating);
	}
}
