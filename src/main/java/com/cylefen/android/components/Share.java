/*
 * Presents sharing and item action menus for a notification. buildShareWindow lists only the
 * actions that apply and dispatches by label, and its Share choice leads to OpenShare, which
 * offers email or clipboard sharing. A collection not yet shared first shows an in-layout
 * confirmation overlay; that overlay calls the service's share and then reopens OpenShare. The
 * _sharenote field carries the notification between OpenShare and these callbacks and is cleared
 * after a menu choice.
 */
package com.cylefen.android.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cylefen.android.HtmlStripper;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.EmailPickerActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.versico.android.R;

import java.util.ArrayList;

public class Share {

	private Notification _sharenote;
	
	public void OpenShare(final Notification note, final Activity context){
		EasyTracker easyTracker = EasyTracker.getInstance(context);
 		easyTracker.send(MapBuilder.createEvent("ui_action_android","button_press", "Share Open", null).build());
		_sharenote = note;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String m = "Please note: Some content not viewable to public users.";
		// A FileUrl of "True" marks a collection already confirmed, so this branch is skipped on
		// the second pass from the overlay.
		if((note.Type == Notification.Notification_Type.Notification_Type_Collection || note.OriginalType == Notification.Notification_Type.Notification_Type_Collection) && !note.FileUrl.equals("True"))
			sharePrivateCollection(context);
		else{
			builder.setTitle(m);
			builder.setItems(new String[]{"Share via Email", "Copy URL to Clipboard", "Cancel"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
			 		easyTracker.send(MapBuilder.createEvent("ui_action_android","button_press", "Share Action", null).build());
					// Indexes match the item array: 0 is email and 1 is clipboard, while 2,
					// Cancel, only clears _sharenote.
					if (which == 0) {
						context.startActivity(new Intent(context, EmailPickerActivity.class).putExtra("notification", _sharenote));		
					} else if (which == 1) {
						ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cb.setText(_sharenote.Link);
					} 
					_sharenote = null;
				} 
			});
			AlertDialog alert = builder.create();
			alert.show();
		}	
	}

	private void sharePrivateCollection(final Activity context){
		final ViewGroup main = (ViewGroup)context.findViewById(android.R.id.content);
		final View v = LayoutInflater.from(context).inflate(R.layout.shareprivatecollection, main, false);		
		// The overlay is added over the activity's content view rather than shown as a dialog, so
		// each button must remove it itself.
		main.addView(v);
		
		final Button cancel = (Button)v.findViewById(R.id.cancelbtn);
		final Button continuebtn = (Button)v.findViewById(R.id.continuebtn);

		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {		
				main.removeView(v);
			}
		});
		
		continuebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				main.removeView(v);	
				Service.getInstance(context).share(_sharenote, null);
				// Setting the marker before OpenShare sends this second call to the share menu
				// instead of the overlay again.
				_sharenote.FileUrl = "True";
				OpenShare(_sharenote, context);
			}
		});		
	}
	
	public static void buildShareWindow(final Notification clicked, final Activity context){
		final ArrayList<String> viewItems = new ArrayList<String>();
		viewItems.add("Share");
		if(clicked.Link != null && !clicked.Link.equals(""))     
			viewItems.add("Open"); 
		// Favorite actions are offered only for non-collection items, and only when the stored
		// user ID is not -1.
		if(clicked.Type != Notification.Notification_Type.Notification_Type_Collection && Preferences.getInstance(context).getUserID() != -1){
			if(Service.getInstance(context).isFavorite(clicked))
				viewItems.add("Remove Favorite");
			else
				viewItems.add("Add Favorite");
		}
		viewItems.add("Cancel");
		
		// Passing an empty array to toArray makes it allocate a CharSequence array of the right
		// size.
		final CharSequence[] items = {};		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(HtmlStripper.UnescapeHtml(clicked.Title));
		builder.setItems(viewItems.toArray(items), new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        // Positions change with the optional items that were added, so the choice is
		        // resolved by its label. With no link, for example, index 1 is a favorite item
		        // rather than Open; Cancel matches no branch and does nothing.
		        String clickedItem = viewItems.get(which);
		        if(clickedItem == "Share"){	        	
		        	Share s = new Share();
		        	s.OpenShare(clicked, context);
		        }
		        else if(clickedItem == "Remove Favorite")
		        	Service.getInstance(context).setFavorite(clicked, false, null, context);
		        else if(clickedItem == "Add Favorite")
		        	Service.getInstance(context).setFavorite(clicked, true, null, context);
		        else if(clickedItem == "Open")
		        {
		        	OpenIn o = new OpenIn();
				    o.RunOpenIn(clicked, context);
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
