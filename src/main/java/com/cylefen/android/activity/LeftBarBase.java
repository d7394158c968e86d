/*
 * Wires up the sliding side menu that several activities share. setup finds the SlidingMenu in the
 * given activity's layout and, only if it is there, does the rest: it sizes the menu offset and
 * hooks the top button to open and close the menu. It makes three section headers collapse and
 * expand their item lists, sets the login/logout label and attaches a navigation action to each
 * item. Each navigation item either slides the menu away, when the current activity already is the
 * target, or returns to HomeActivity with a "start" extra naming the screen to show. setLogin and
 * close use the same view ids and can be called on their own after setup.
 */
package com.cylefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cylefen.android.FileCache;
import com.cylefen.android.Preferences;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.cylefen.android.activity.listviews.FavoritesActivity;
import com.cylefen.android.activity.listviews.NewsActivity;
import com.cylefen.android.activity.listviews.UpdatesActivity;
import com.cylefen.android.service.Service;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.versico.android.R;

public class LeftBarBase {

	/**
	 * Sets the button label from the stored user id, where -1 means nobody is logged in. An
	 * activity without this button is left untouched. It repeats the label step of setup, so the
	 * label can be refreshed without attaching the listeners again.
	 */
	public static void setLogin(Activity activity){
		Button leftmenu_loginlogout = (Button) activity.findViewById(R.id.leftmenu_loginlogout);
		if(leftmenu_loginlogout!=null){
			
			if (Preferences.getInstance(activity).getUserID() == -1) {
				leftmenu_loginlogout.setText(R.string.leftmenu_login);				
			} else {
				leftmenu_loginlogout.setText(R.string.leftmenu_logout);				
			}
		}
	}

	/**
	 * Looks the menu up in this activity and closes it without animation.
	 */
	public static void close(Activity activity){
		
		SlidingMenu slidingmenulayout = (SlidingMenu) activity.findViewById(R.id.slidingmenulayout);
		if(slidingmenulayout!=null){
			slidingmenulayout.showContent(false);
		}
		
		
		
	}
	
	/**
	 * Once the menu is found, every button and item list below must exist in the layout. A missing
	 * one throws a NullPointerException when its listener is set. The listeners act on this
	 * activity's own menu.
	 */
	public static void setup(final Activity activity){
		
		// If the layout has no menu, setup returns without touching any view.
		final SlidingMenu slidingmenulayout = (SlidingMenu) activity.findViewById(R.id.slidingmenulayout);
		
		if(slidingmenulayout!=null){
            
            Display display = activity.getWindowManager().getDefaultDisplay();

            // Offset is 48 pixels, but never more than 15% of the display width
            int width = 48;
            // On a 480-pixel-wide display the cap is 72, so 48 is kept. At 240 pixels the cap is
            // 36 and the offset becomes 36. The cast truncates, so a 250-pixel display gives 37,
            // not 37.5.
            if(width > (int)(display.getWidth() * 0.15))
            	width = (int)(display.getWidth() * 0.15);

            slidingmenulayout.setBehindOffset(width);
			
		    Button leftbar_topbutton = (Button)activity.findViewById(R.id.leftbar_topbutton);
		    
			// The top button opens the menu while the content shows and closes it while the menu
			// shows.
			leftbar_topbutton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					slidingmenulayout.toggle();
				}
			});
			
			
			// Headers and their item lists are paired by name. The listeners below capture them,
			// which is why they are final.
			final Button leftmenu_dashboard     = (Button)activity.findViewById(R.id.leftmenu_dashboard);
			final Button leftmenu_documents     = (Button)activity.findViewById(R.id.leftmenu_documents);
			final Button leftmenu_settings      = (Button)activity.findViewById(R.id.leftmenu_settings);
			
			final LinearLayout leftmenu_dashboard_items     = (LinearLayout)activity.findViewById(R.id.leftmenu_dashboard_items);
			final LinearLayout leftmenu_documents_items     = (LinearLayout)activity.findViewById(R.id.leftmenu_documents_items);
			final LinearLayout leftmenu_settings_items      = (LinearLayout)activity.findViewById(R.id.leftmenu_settings_items);
			
		
			// Each header flips its own selected state, then shows its item list when selected and
			// hides it otherwise. The three headers do not affect each other.
			leftmenu_dashboard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					leftmenu_dashboard.setSelected(!leftmenu_dashboard.isSelected());
					
					if(!leftmenu_dashboard.isSelected())
						leftmenu_dashboard_items.setVisibility(View.GONE);
					else
						leftmenu_dashboard_items.setVisibility(View.VISIBLE);
				}
			});
			
		    leftmenu_documents.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					leftmenu_documents.setSelected(!leftmenu_documents.isSelected());
					
					if(!leftmenu_documents.isSelected())
						leftmenu_documents_items.setVisibility(View.GONE);
					else
						leftmenu_documents_items.setVisibility(View.VISIBLE);
				}
			});
		    
		    leftmenu_settings.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					leftmenu_settings.setSelected(!leftmenu_settings.isSelected());
					
					if(!leftmenu_settings.isSelected())
						leftmenu_settings_items.setVisibility(View.GONE);
					else
						leftmenu_settings_items.setVisibility(View.VISIBLE);
				}
			});
		    
		    // All three headers start selected, so the first tap on each one hides its list.
		    // Whether a list is visible before that first tap depends on the layout.
		    leftmenu_dashboard.setSelected(true);
		    leftmenu_documents.setSelected(true);
		    leftmenu_settings.setSelected(true);
			
			
			Button leftmenu_home                = (Button)activity.findViewById(R.id.leftmenu_home);
			Button leftmenu_updates             = (Button)activity.findViewById(R.id.leftmenu_updates);
			Button leftmenu_activity_stream     = (Button)activity.findViewById(R.id.leftmenu_activity_stream);
			Button leftmenu_collections         = (Button)activity.findViewById(R.id.leftmenu_collections);
			Button leftmenu_favorites           = (Button)activity.findViewById(R.id.leftmenu_favorites);
			Button leftmenu_settingsscreen      = (Button)activity.findViewById(R.id.leftmenu_settingsscreen);
			Button leftmenu_video_tutorial      = (Button)activity.findViewById(R.id.leftmenu_video_tutorial);
			final Button leftmenu_loginlogout   = (Button)activity.findViewById(R.id.leftmenu_loginlogout);
			
			// The label follows the same rule as setLogin: login text for user id -1, logout text
			// otherwise.
			if (Preferences.getInstance(activity).getUserID() == -1) {
				leftmenu_loginlogout.setText(R.string.leftmenu_login);				
			} else {
				leftmenu_loginlogout.setText(R.string.leftmenu_logout);				
			}
			
			leftmenu_loginlogout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The user id is read at click time, not when setup ran, so a login completed
					// in LoginActivity is seen here. Starting that screen uses request code 1.
					if (Preferences.getInstance(activity).getUserID() == -1) {
						// They are not logged in.  Login screen
						activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1);
					} else {
						// They are logged in.  Log them out.
						Preferences.getInstance(activity).setUserID(-1);
						// Logging out resets both the user id and the remembered id to -1, so the
						// next click takes the login branch.
						Preferences.getInstance(activity).setRemember(-1);
						leftmenu_loginlogout.setText(R.string.leftmenu_login);
						// Logging out then empties the JSON file cache and the Service cache, and
						// slides back to the content with animation. The user stays on the current
						// screen.
						FileCache fc = new FileCache();
						fc.clearJSONCache(activity);
						Service.getInstance(activity).clearCache(activity);
						slidingmenulayout.showContent(true);
					}					
				}
			});
			
		    leftmenu_home.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The exact class is compared, so a subclass of the target does not count as a
					// match and still navigates. On the target itself, a tap only slides the menu
					// away.
					if (   ( activity.getClass() == HomeActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						// CLEAR_TOP combined with SINGLE_TOP reuses an existing HomeActivity in
						// the task. It finishes the activities above it and hands it this intent
						// instead of creating a new instance.
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					}
				}
			});
		    
		    leftmenu_updates.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (   ( activity.getClass() == UpdatesActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						// Each remaining item also launches HomeActivity, with the "start" extra
						// choosing the screen. Only the "already there" check names the target
						// activity, here UpdatesActivity.
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.updates));
					}
				}
			});
		    
		    leftmenu_activity_stream.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (   ( activity.getClass() == NewsActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.news));
					}
				}
			});
		    
		    leftmenu_collections.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (   ( activity.getClass() == CollectionsActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.collections));
					}
				}
			});
		    
		    leftmenu_favorites.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (   ( activity.getClass() == FavoritesActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.favorites));
					}
				}
			});
		    
		    leftmenu_settingsscreen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (   ( activity.getClass() == SettingsActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.settings));
					}
				}
			});
		    
		    leftmenu_video_tutorial.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The video tutorial item checks for HelpActivity and asks HomeActivity for
					// its help screen.
					if (   ( activity.getClass() == HelpActivity.class )  ) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("start", HomeActivity.startActivity.help));
					}
				}
			});
			
			
		}
		
	}

}
