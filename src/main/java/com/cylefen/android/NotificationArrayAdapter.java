/*
 * Backs a list of Notification rows, binding each to a cell layout and supporting title search.
 * The constructor and Refill keep a full copy in original and a position map for item ids, while
 * the ArrayAdapter's own list holds the rows shown. The filter matches against original on a
 * worker thread and publishResults swaps the visible rows on the UI thread. getView picks a layout
 * per row type, fills text, date and image, starts image loads and shades update rows by their
 * viewed state.
 */
package com.cylefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylefen.android.components.ImageLoader;
import com.cylefen.android.components.Share;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NotificationArrayAdapter extends ArrayAdapter<Notification> {

	/**
	 * Rows from the most recent filter result, or a copy of the full list.
	 */
	private ArrayList<Notification> fitems;
	/**
	 * Maps each notification to its index in the list last given to the constructor or Refill;
	 * getItemId reads ids from here, so an id follows the item rather than its current, possibly
	 * filtered, position.
	 */
	HashMap<Notification, Integer> mIdMap = new HashMap<Notification, Integer>();
	/**
	 * Unfiltered source list; every filter pass and every empty search start from this copy.
	 */
	private ArrayList<Notification> original;
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private Filter filter;
	
	Activity activity;
    int resource;

	public NotificationArrayAdapter(Activity context, int resource,
			List<Notification> objects) {

		// original and fitems are separate copies, so clearing or filtering the displayed rows
		// leaves them intact.
		super(context, resource, objects);
		original = new ArrayList<Notification>(objects);
		fitems = new ArrayList<Notification>(objects);
		this.resource = resource;
		activity = context;

		if (objects != null) {
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}
	}
	
	public void Refill(List<Notification> objects)
	{
		// Replaces both copies; ids for the new list overwrite any entries for the same
		// notifications.
		original = new ArrayList<Notification>(objects);
		fitems = new ArrayList<Notification>(objects);
		
		if (objects != null) {
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}
		
		// The rows shown are ArrayAdapter's own list: replace them (this notifies the list).
		clear();
		addAll(original);
	}

	@Override
	public long getItemId(int position) {
		// Example: if a filter leaves only the item that was third in the source list, position 0
		// returns id 2.
		Notification item = getItem(position);
	    return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from mIdMap, which stays fixed per item between refills.
		return true;
	}


	static class ViewHolder {
		TextView title;
		TextView description;
		TextView date;
		ImageView image;
		ImageButton info1;
		TextView type;
		
		ImageLoader loader;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new NotificationFilter();
		}
		return filter;
	}

	@SuppressLint("DefaultLocale")
	private class NotificationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matching is a case-insensitive substring test against Title lowercased in Locale.US,
			// so the constraint "Roof" keeps a title "New roofing guide".
			String prefix = constraint.toString().toLowerCase(Locale.US);

			if (prefix == null || prefix.length() == 0) {
				// An empty constraint returns the whole source list.
				ArrayList<Notification> list = new ArrayList<Notification>(
						original);
				results.values = list;
				results.count = list.size();
			} else {

				// Iterates a snapshot of original rather than the field itself.
				final ArrayList<Notification> list = new ArrayList<Notification>(
						original);

				final ArrayList<Notification> nlist = new ArrayList<Notification>();
				int count = list.size();

				for (int i = 0; i < count; i++) {
					final Notification note = list.get(i);
					final String value = note.Title.toLowerCase(Locale.US);
					if (value.contains(prefix)) {
						nlist.add(note);
					}
				}

				results.values = nlist;
				results.count = nlist.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread; clear and add replace the adapter's contents with the
			// filtered items. An empty search shows the current full list, which a Refill may have
			// replaced since this pass copied it on its worker thread.
			fitems = constraint == null || constraint.length() == 0 ? new ArrayList<Notification>(original) : (ArrayList<Notification>) results.values;
			clear();
			int count = fitems.size();
			for (int i = 0; i < count; i++) {
				Notification note = fitems.get(i);
				add(note);
			}

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		ViewHolder holder;
		
		final Notification item = getItem(position);
		
		if (item.Type == Notification.Notification_Type.Notification_Type_Update) {
			// Update rows are always inflated fresh since their layout depends on the original type
			LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
			// Collection originals get the collections cell; other update rows use the adapter's
			// resource layout.
			if (item.OriginalType == Notification.Notification_Type.Notification_Type_Collection) {
				row = inflater.inflate(
						R.layout.listcell_collections, parent, false);
			} else {
				row = inflater.inflate(resource, parent, false);
			}
						
			holder = new ViewHolder();
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.description = (TextView) row.findViewById(R.id.description);
			holder.date = (TextView) row.findViewById(R.id.date);
			holder.type = (TextView) row.findViewById(R.id.type);
			holder.image = (ImageView) row.findViewById(R.id.mainImage);
			holder.info1 = (ImageButton) row.findViewById(R.id.info1);
			row.setTag(holder);
			
		} else {
			
			// Non-update rows reuse convertView and its ViewHolder when the list supplies one,
			// inflating only when there is none.
			if (row == null) {
				LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
				row = inflater.inflate(resource, parent, false);
								
				holder = new ViewHolder();
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.description = (TextView) row.findViewById(R.id.description);
				holder.date = (TextView) row.findViewById(R.id.date);
				holder.type = (TextView) row.findViewById(R.id.type);
				holder.image = (ImageView) row.findViewById(R.id.mainImage);
				holder.info1 = (ImageButton) row.findViewById(R.id.info1);
				row.setTag(holder);
			
			} else {
				holder = (ViewHolder) row.getTag();
			}

		}
		
		String dateString = "";
		
		// Holder fields stay null when the inflated layout lacks that view, so each one is checked
		// before use.
		if (holder.title != null)
			holder.title.setText(HtmlStripper.UnescapeHtml(item.Title));
		
		// The label depends on type: update rows read "Modified: ", collection rows "Created: ",
		// others show the bare date in the device's date format; when Updated is null or the check
		// fails, the date field gets empty text.
		if (item.Updated != null && item.Updated != new Date() && item.Updated.getYear() != 1950)
			if (item.Type == Notification.Notification_Type.Notification_Type_Update) {
				dateString = "Modified: " + DateFormat.getDateFormat(this.getContext()).format(item.Updated);
			} else if (item.Type == Notification.Notification_Type.Notification_Type_Collection) {
				dateString = "Created: " + DateFormat.getDateFormat(this.getContext()).format(item.Updated);
			} else {
				dateString = DateFormat.getDateFormat(this.getContext()).format(item.Updated);
			}
		
		if (holder.date!= null)
			holder.date.setText(dateString);
		
		// dateString is reused here to carry SubType into the type label.
		dateString = item.SubType;
		if (holder.type != null)
			holder.type.setText(dateString);

		String description = "";
		// Prefers the plain-text description; otherwise tags are stripped from the HTML
		// description before unescaping.
		if (item.DescriptionNoHtml != null&& !item.DescriptionNoHtml.equals(""))
			description = HtmlStripper.UnescapeHtml(item.DescriptionNoHtml);
		else
			description = HtmlStripper.UnescapeHtml(HtmlStripper.StripTagsCharArray(item.Description));
		
		if (description != null) {
			// Example: a 620-character description becomes its first 500 characters plus "...",
			// 503 in all.
			if (description.length() > 500)
				description = description.substring(0, 500) + "...";
		
			if (holder.description!= null) {
				holder.description.setText(description);
				// An empty description collapses its view; VISIBLE is set explicitly because a
				// recycled row may have been hidden earlier.
				if (description.equals("")) {
					holder.description.setVisibility(android.view.View.GONE);
				} else {
					holder.description.setVisibility(android.view.View.VISIBLE);
				}
			}
		}
		
		if (holder.image != null) 
		{			
			// Cleared first so a recycled row does not keep showing the previous item's picture
			// while the new one loads.
			holder.image.setImageResource(android.R.color.transparent);
			if (item.ImageUrl != null && !item.ImageUrl.equals(""))
			{
				// Cancels the load this holder last started before starting one for this item,
				// with the item's default image as fallback.
				ImageLoader oldLoader = holder.loader;
		        if (oldLoader != null)
		            oldLoader.cancel(true);
		        
		        holder.loader = new ImageLoader(holder.image, activity, item.getDefaultImageID());
		        
		        holder.loader.execute(item.ImageUrl);
			} else {
				// Without a URL the item's default image is shown directly.
				holder.image.setImageResource(item.getDefaultImageID());
			}
		}
		
		if(holder.info1 != null)
			holder.info1.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View clickedView) {
			    	if(item!=null){
			    		Share.buildShareWindow(item, activity);
			    	}
			    }
			});
		
		if(item.Type == Notification.Notification_Type.Notification_Type_Update)
		{
			RelativeLayout cellbackground = (RelativeLayout) row.findViewById(R.id.cellbackground);
			if(cellbackground != null)
			{
				// An update row counts as viewed if the item says so or its id is in the viewed
				// list kept by Preferences; viewed rows get a white background, others
				// new_row_background.
				boolean viewed = item.Viewed ? true : Preferences.getInstance(activity).isViewedNotificaiton(item);
					
				
				if(viewed)
					cellbackground.setBackgroundResource(android.R.color.white);
				else
					cellbackground.setBackgroundResource(R.color.new_row_background);
				
				
			}
		}
		
		return row;
	}
}
