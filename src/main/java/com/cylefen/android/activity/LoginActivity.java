/*
 * Shows the login form and sends its credentials to Service. onCreate pre-fills the stored user
 * name and ticks "remember me" when a name is stored. The login button stores or clears that name,
 * then calls Service.login with the device token, passing this activity as the callback.
 * gotResponse either saves the user's id and email and closes the screen, or shows an error
 * message. Between onStart and onStop the activity is registered with Service as an update
 * listener, supplying its progress bar.
 */
package com.cylefen.android.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.service.ILoginResponse;
import com.cylefen.android.service.IUpdater;
import com.cylefen.android.service.LoginResponse;
import com.cylefen.android.service.Service;
import com.versico.android.R;

public class LoginActivity extends BaseActivity implements ILoginResponse, IUpdater {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait, while tablets may rotate.
		if ( ! Preferences.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_login);

		final EditText username = (EditText)findViewById(R.id.username);
		final EditText password = (EditText)findViewById(R.id.password);
		final CheckBox rememberme = (CheckBox)findViewById(R.id.rememberme);
		
		username.setText(Preferences.getInstance(this).getUserName());
        // An empty stored name leaves "remember me" unchecked.
        rememberme.setChecked(!username.getText().toString().equals(""));

		final TextView errormessage = (TextView)findViewById(R.id.errormessage);
		final Button loginbtn = (Button)findViewById(R.id.loginBtn);
		final ImageButton backbtn = (ImageButton)findViewById(R.id.backBtn);

		errormessage.setText("");

		loginbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rememberme.isChecked()) {
					// The name is stored or cleared before the login result arrives, so it is kept
					// even when the login fails.
					Preferences.getInstance(LoginActivity.this).setUserName(username.getText().toString());
				} else {
					Preferences.getInstance(LoginActivity.this).setUserName("");
                }
				// The answer arrives through gotResponse below.
				Service.getInstance(LoginActivity.this).login(username.getText().toString(), password.getText().toString(), Preferences.getInstance(LoginActivity.this).getDeviceToken(), LoginActivity.this);
			}
		});
		
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

	}

	@Override
	public void gotResponse(LoginResponse response) {
		final TextView errormessage = (TextView)findViewById(R.id.errormessage);
        final CheckBox rememberme = (CheckBox)findViewById(R.id.rememberme);
		// A null response is treated as a network failure. A non-null response that is
		// unsuccessful shows the server's message.
		if (response != null && response.success) {
			Preferences.getInstance(this).setUserID(response._id);
			Preferences.getInstance(this).setEmail(response.email);
            // The remembered id is written only when the box is checked. If it is unchecked, the
            // stored value stays as it was.
            if (rememberme.isChecked()) {
                Preferences.getInstance(LoginActivity.this).setRemember(response._id);
            }
			errormessage.setText("");
			// Clear cache here.  There is probably a better place to do this.
			Service.getInstance(this).clearCache(this);
			this.finish();
		} else {
			if (response==null) {
				errormessage.setText("A network Error Occured.");  // TODO: replace with string resourse
			} else {
				errormessage.setText(response.message);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and removing in onStop keeps this activity listed with Service only
		// while it is started.
		Service.getInstance(this).registerUpdateListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Service.getInstance(this).removeUpdateListener(this);
	}

	@Override
	public ProgressBar progressBar() {
		return (ProgressBar)findViewById(R.id.updating);
	}

}
