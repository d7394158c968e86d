package com.cylefen.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylefen.android.Preferences;
import com.cylefen.android.activity.base.BaseActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

/**
 * Asks for a recipient address and e-mails the link of the item in the "notification" extra
 * through the service, from the signed-in user's address.
 */
public class EmailPickerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_picker);

		final Notification note = (Notification) getIntent().getExtras().get("notification");
		final EditText emailTo = (EditText) findViewById(R.id.emailTo);
		Button sendBtn = (Button) findViewById(R.id.sendBtn);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Service.getInstance(EmailPickerActivity.this).sendEmail(emailTo.getText().toString(),
						Preferences.getInstance(EmailPickerActivity.this).getEmail(), note.Title, note.Link);
				finish();
			}
		});
	}
}
