/*
 * Home screen that adds the details, submittal and video entries to HomeBaseActivity. runStart
 * opens the video list itself and passes every other start value to the base class. Each button
 * set in onCreate starts its list screen with request code 1.
 */
package com.cylefen.android.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cylefen.android.activity.HomeBaseActivity;
import com.cylefen.android.activity.listviews.DetailsActivity;
import com.cylefen.android.activity.listviews.SubmittalsActivity;
import com.cylefen.android.service.Notification;
import com.versico.android.R;

import java.util.ArrayList;

public class HomeActivity extends HomeBaseActivity {
	
	/**
	 * Values sent as the "start" extra by Leftbar; runStart picks the screen from them.
	 */
	public static enum startActivity {collections, favorites, details, submittals, settings, login, help, collectionitems, news, updates, technicalbulletins, msds, videos};

	@Override
	protected void runStart (startActivity tostart, Intent intent)
	{
		switch (tostart)
		{
			case videos:
		        // Uses request code 1, like the button handlers below.
		        this.startActivityForResult(new Intent(this, VideosActivity.class), 1);
		        break;
			default:
				// Every other value, including the document entries sent by Leftbar, is left to
				// HomeBaseActivity.
				super.runStart(tostart, intent); break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The buttons below are found in the layout present after this call.
		super.onCreate(savedInstanceState);
		
		// The three details buttons open the same DetailsActivity. The docType extra
		// (TECHNICALDATABULLETINS, MSDS or DETAIL) is the only thing that tells those screens
		// apart.
		Button technicaldatabulletins = (Button)findViewById(R.id.technicaldatabulletins);
		technicaldatabulletins.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, DetailsActivity.class).putExtra("docType", TECHNICALDATABULLETINS), 1);
			    }
			}
		);

		Button msds = (Button)findViewById(R.id.msds);
		msds.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, DetailsActivity.class).putExtra("docType", MSDS), 1);
			    }
			}
		);

		Button alldetails = (Button)findViewById(R.id.alldetails);
		alldetails.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, DetailsActivity.class).putExtra("docType", DETAIL), 1);
			    }
			}
		);

		Button bidpackages = (Button)findViewById(R.id.bidpackages);
		bidpackages.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, SubmittalsActivity.class), 1);
			    }
			}
		);

		Button installationvideos = (Button)findViewById(R.id.installationvideos);
		installationvideos.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, VideosActivity.class), 1);
			    }
			}
		);

	}
	
	/**
	 * Only forwards the results to the base class.
	 */
	@Override
	public void gotNotifications(ArrayList<Notification> items) 
	{
		super.gotNotifications(items);
	}
	
}
