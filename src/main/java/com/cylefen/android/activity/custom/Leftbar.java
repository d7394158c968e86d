/*
 * Adds this app's entries to the sliding left menu after LeftBarBase.setup wires the shared ones.
 * Each document entry just closes the menu if the current activity already shows that list.
 * Otherwise it restarts HomeActivity with a "start" extra naming the screen and leaves
 * HomeActivity to open it. The videos header toggles its submenu, and the contact entry opens a
 * web page. setup must run after the activity's layout is set, since every view is found by id in
 * it.
 */
package com.cylefen.android.activity.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cylefen.android.activity.LeftBarBase;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.SubmittalsActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.versico.android.R;

public class Leftbar extends LeftBarBase {
	
	public static void setup(final Activity activity) {
		// Base entries are wired first; the views below come from the same layout.
		LeftBarBase.setup(activity);
		final SlidingMenu slidingmenulayout = (SlidingMenu)activity.findViewById(R.id.slidingmenulayout);
		
		// add events to the left navigation panel
		final Button leftmenu_videos = (Button)activity.findViewById(R.id.leftmenu_videos);
		final LinearLayout leftmenu_videos_items = (LinearLayout)activity.findViewById(R.id.leftmenu_videos_items);
			leftmenu_videos.setOnClickListener
			(
				new Button.OnClickListener() {
					public void onClick(View v) {
						// Flips the selected state. A collapsed header becomes selected and its
						// items show; a second tap hides them again.
						leftmenu_videos.setSelected(leftmenu_videos.isSelected() ? false : true);
						
						if (leftmenu_videos.isSelected() == false) {
							leftmenu_videos_items.setVisibility(View.GONE); 
						} else {
							leftmenu_videos_items.setVisibility(View.VISIBLE);
						}
						
				    }
				}
			);
			
		final Button leftmenu_technicalbulletins = (Button)activity.findViewById(R.id.leftmenu_technicalbulletins);
		final Button leftmenu_msds = (Button)activity.findViewById(R.id.leftmenu_msds);
		final Button leftmenu_alldetails = (Button)activity.findViewById(R.id.leftmenu_alldetails);
		final Button leftmenu_bidpackages = (Button)activity.findViewById(R.id.leftmenu_bidpackages);
		final Button leftmenu_installationvideos = (Button)activity.findViewById(R.id.leftmenu_installationvideos);
		final Button leftmenu_contact = (Button)activity.findViewById(R.id.leftmenu_contact);
		leftmenu_technicalbulletins.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					// On a DetailsActivity of this entry's docType (the intent's "docType") this
					// only closes the sliding menu.
					if (activity.getClass() == DetailsActivity.class && activity.getIntent().getIntExtra("docType", -1) == HomeActivity.TECHNICALDATABULLETINS) {
						slidingmenulayout.showContent(true);
					} else {
						// CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity and drops the
						// activities above it, so the start extra goes to the existing home screen
						// instead of stacking a new one.
						activity.startActivity(
								new Intent(activity, HomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.putExtra("start", HomeActivity.startActivity.technicalbulletins)
								);
					}
			    }
			}
		);
		leftmenu_msds.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					if (activity.getClass() == DetailsActivity.class && activity.getIntent().getIntExtra("docType", -1) == HomeActivity.MSDS) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(
								new Intent(activity, HomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.putExtra("start", HomeActivity.startActivity.msds)
								);
					}
			    }
			}
		);
		leftmenu_alldetails.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					if (activity.getClass() == DetailsActivity.class && activity.getIntent().getIntExtra("docType", -1) == HomeActivity.DETAIL) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(
								new Intent(activity, HomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.putExtra("start", HomeActivity.startActivity.details)
								);
					}
			    }
			}
		);
		leftmenu_bidpackages.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					// Submittals have no docType, so the class alone decides.
					if (activity.getClass() == SubmittalsActivity.class) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(
								new Intent(activity, HomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.putExtra("start", HomeActivity.startActivity.submittals)
								);
					}
			    }
			}
		);
		leftmenu_installationvideos.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					// This entry checks VideosActivity, as bid packages checks
					// SubmittalsActivity; the three document entries check DetailsActivity and
					// its docType.
					if (activity.getClass() == VideosActivity.class) {
						slidingmenulayout.showContent(true);
					} else {
						activity.startActivity(
								new Intent(activity, HomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.putExtra("start", HomeActivity.startActivity.videos)
								);
					}
			    }
			}
		);

		leftmenu_contact.setOnClickListener(
			new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens the contact page in whatever app handles web links.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/contact.aspx"));
					activity.startActivity(browserIntent);
				
				}
			}
		);
	
	}

}
