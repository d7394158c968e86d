/*
 * Shows the items related to one notification, taken from the intent extra "notification", in a
 * pull-to-refresh list that can have a search header. A subclass sets type and listResourceID and
 * its layout, then calls onCreate(showUI, hasSearch) to wire the views. onStart registers with the
 * Service and calls reload, which either reuses the notification's cached relatedItems or asks the
 * Service for a list chosen by the notification's type. Results come back through
 * gotNotifications, which filters, caches and shows them and builds or refills the adapter. onStop
 * unregisters and saves the list's scroll state, and the next onStart restores it.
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

import com.cylefen.android.HtmlStripper;
import com.cylefen.android.NotificationArrayAdapter;
import com.cylefen.android.activity.ViewItemActivity;
import com.cylefen.android.activity.custom.Leftbar;
import com.cylefen.android.activity.listviews.CollectionItemsActivity;
import com.cylefen.android.components.PullToRefreshListView;
import com.cylefen.android.components.Share;
import com.cylefen.android.service.INotificationResponse;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import java.util.ArrayList;

public class SubNotificationListActivity extends BaseActivity implements INotificationResponse {

	/**
	 * Set by the subclass. In onItemClick it decides whether a tapped row opens
	 * CollectionItemsActivity or ViewItemActivity; reload does not read it.
	 */
	protected Notification.Notification_Type type;
	/**
	 * Row layout handed to the adapter when gotNotifications first builds it.
	 */
	protected int listResourceID;
	/**
	 * Rows now shown. It stays null until the first gotNotifications, and both click handlers
	 * ignore taps while it is null.
	 */
	protected ArrayList<Notification> listItems = null;
	protected NotificationArrayAdapter adaptor = null;
	/**
	 * Notification whose related items this screen lists, read from the intent in onCreate. reload
	 * and gotNotifications dereference it, so they must not run while it is null.
	 */
	protected Notification loadedNotification = null;
	protected String nextSubTitle;
	protected EditText searchField;
	/**
	 * List scroll state saved in onStop and restored in onStart; it is null on the first start.
	 */
	Parcelable state;
	String search;

	protected void onCreate(Boolean showUI) {
		onCreate(showUI, true);
	}

	/**
	 * Must run after setContentView, since every view is found by id here. Without hasSearch,
	 * searchField stays null and runSearch does nothing.
	 */
	protected void onCreate(Boolean showUI, Boolean hasSearch) {
		final PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);

		if (hasSearch) {
			LayoutInflater inflater = getLayoutInflater();
			View header = inflater.inflate(R.layout.list_search_header, (ViewGroup) findViewById(R.id.header_layout_root));
			list.addHeaderView(header, null, false);

			Button searchbtn = (Button) header.findViewById(R.id.list_search_btn);
			searchField = (EditText) header.findViewById(R.id.list_search_field);
			searchbtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (adaptor != null) {
						runSearch();
					}
				}
			});
			// The filter runs on every edit, so the button only repeats the current filter.
			searchField.addTextChangedListener
			(
					new TextWatcher() {
						public void afterTextChanged(Editable s) {
							if (adaptor != null) {
								if (searchField != null) {
									runSearch();
								}
							}
						}

						public void beforeTextChanged(CharSequence s, int start,
													  int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
						}
					}
			);

		}

		// Long Click Handling
		list.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// gotNotifications sets listItems and builds the adapter in the same call,
						// so a non-null listItems means adaptor is set too.
						if (listItems != null) {
							Notification clicked = adaptor.getItem(position);
							Share.buildShareWindow(clicked, SubNotificationListActivity.this);
							// Consumes the long press, so no item click follows the share window.
							return true;
						}
						return false;
					}
				}
		);


		// Standard Click Handling
		list.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (listItems != null) {
							Notification clicked = adaptor.getItem(position);
							if (clicked != null) {
								Intent nextActivity;
								// Submittal and details screens drill into another list and pass
								// nextSubTitle and the current notification as "parent". Every
								// other type opens the single-item view.
								if (type == Notification.Notification_Type.Notification_Type_SubmittalWizard
										|| type == Notification.Notification_Type.Notification_Type_Details) {
									nextActivity = new Intent(SubNotificationListActivity.this, CollectionItemsActivity.class)
											.putExtra("notification", clicked)
											.putExtra("subTitle", nextSubTitle)
											.putExtra("parent", loadedNotification);
								} else {
									nextActivity = new Intent(SubNotificationListActivity.this, ViewItemActivity.class)
											.putExtra("notification", clicked)
											.putExtra("parent", loadedNotification);
								}
								startActivity(nextActivity);
							}
						}
					}
				}
		);


		list.setOnRefreshListener(
				new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull forces a fresh service call instead of reusing the cached
						// relatedItems.
						reload(true);
					}
				}
		);


		ImageButton backButton = (ImageButton)findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		loadedNotification = (Notification)intent.getExtras().get("notification");
		// A missing notification closes the screen instead of showing an empty list.
		if (loadedNotification == null) {
			finish();
		} else {
			final TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
			pageTitle.setText(HtmlStripper.UnescapeHtml(loadedNotification.Title));

		}

		// Focus goes to the main layout, not to the search field or the list.
		findViewById(R.id.mainLayout).requestFocus();
	}


	/**
	 * Filters the adapter by the search text. When filtering ends, the loading label shows the
	 * no-results text if no rows remain and is hidden otherwise. It reads adaptor.getCount()
	 * rather than the count argument.
	 */
	private void runSearch() {
		if (adaptor != null) {
			if (searchField != null) {

				adaptor.getFilter().filter(searchField.getText(), new Filter.FilterListener(){
					public void onFilterComplete(int count) {
						TextView loadingMessage = (TextView) findViewById(R.id.loading);

						if (adaptor.getCount() == 0) {
							loadingMessage.setText(R.string.ptr_no_results);
							loadingMessage.setVisibility(View.VISIBLE);
						} else {
							loadingMessage.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		Leftbar.setLogin(this);

		// Registering before reload lets this activity, as INotificationResponse, receive both the
		// results and later updates; onStop removes it again.
		Service.getInstance(this).registerUpdateListener(this);
		reload(false);

		final PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);
		if (state != null) {
			list.onRestoreInstanceState(state);
		}
	}

	/**
	 * The service call is chosen by loadedNotification.Type, or for an update by the type of the
	 * changed item, not by the type field. Cached relatedItems are reused unless forceReload is
	 * true.
	 */
	private void reload(boolean forceReload) {
		// Update notifications load by their original type. For example, an Update whose
		// OriginalType is Learn loads through getVideoNotifications.
		Notification.Notification_Type loadedType = loadedNotification.Type == Notification.Notification_Type.Notification_Type_Update
				? loadedNotification.OriginalType : loadedNotification.Type;

		// Cached results go straight to gotNotifications without a service call.
		if (loadedNotification.relatedItems != null && forceReload == false) {
			gotNotifications(loadedNotification.relatedItems);

		} else if (loadedType == Notification.Notification_Type.Notification_Type_SubmittalWizard) {
			Service.getInstance(this).getSubmittalNotifications(
					loadedNotification.ObjectID,
					this,
					this);

		} else if (loadedType == Notification.Notification_Type.Notification_Type_Details) {
			Service.getInstance(this).getProductLineNotifications(
					loadedNotification.ObjectID,
					loadedNotification.DocType,
					this,
					this);

		} else if (loadedType == Notification.Notification_Type.Notification_Type_Learn) {
			Service.getInstance(this).getVideoNotifications(
					loadedNotification.ObjectID,
					this,
					this);

		} else {
			// Any other type, collections included, is loaded as a collection.
			Service.getInstance(this).getCollectionNotifications(
					loadedNotification.ObjectID,
					this,
					this);
		}
	}



	@Override
	protected void onStop() {
		// Unregistered first so that a stopped screen gets no further service callbacks.
		Service.getInstance(this).removeUpdateListener(this);

		final PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);
		state = list.onSaveInstanceState();

		if (searchField != null) {
			search = searchField.getText().toString();
		}

		super.onStop();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void gotNotifications(ArrayList<Notification> notes) {
		// filter by DataTable for heirarchical row
		ArrayList<Notification> items;
		// For a details notification with a real ObjectID and an empty DataTable, only rows whose
		// SubDocType equals this notification's Title are kept. For example, Title "X" keeps notes
		// with SubDocType "X" and drops all others.
		if (loadedNotification.Type == Notification.Notification_Type.Notification_Type_Details
				&& loadedNotification.ObjectID != -1
				&& loadedNotification.DataTable.equals("")) {
			items = new ArrayList<Notification>();
			for (Notification note : notes) {
				if (note.SubDocType.equals(loadedNotification.Title)) {
					items.add(note);
				}
			}
		} else {
			items = notes;
		}

		PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.listView1);

		if (searchField != null) {
			// Clearing the field fires the TextWatcher. Once the adapter exists, this reruns the
			// filter with an empty query.
			searchField.setText("");
		}
		list.setVisibility(View.VISIBLE);
		listItems = items;
		// The unfiltered rows are cached on the notification, so a later reload(false) skips the
		// service.
		loadedNotification.relatedItems = listItems;



		// A null result is shown as empty, but the cache keeps null, so the next reload asks the
		// service again.
		if (listItems == null) {
			listItems = new ArrayList<Notification>();
		}
		TextView loadingMessage = (TextView) findViewById(R.id.loading);
		// While the service is still updating, an empty list reads as loading rather than as no
		// results.
		if (listItems.isEmpty() && Service.getInstance(this).isUpdating()) {
			loadingMessage.setText(R.string.ptr_loading);
			loadingMessage.setVisibility(View.VISIBLE);
		} else if (listItems.isEmpty()) {
			loadingMessage.setText(R.string.ptr_no_results);
			loadingMessage.setVisibility(View.VISIBLE);
		} else {
			loadingMessage.setVisibility(View.GONE);
		}


		// The adapter is created once. Later results refill the same instance, so listeners and
		// the filter stay attached. It gets a copy, as its filter replaces the rows of the list it
		// holds, and listItems is also the cached relatedItems.
		if (adaptor == null) {
			adaptor = new NotificationArrayAdapter(this, listResourceID, new ArrayList<Notification>(listItems));
			list.setAdapter(adaptor);
		} else {
			adaptor.Refill(listItems);
		}

		// Ends the pull-to-refresh state. This also runs for cached and startup loads, not only
		// after a pull.
		list.onRefreshComplete();
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar) findViewById(R.id.updating);
	}


}
