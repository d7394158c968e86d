/*
 * Checks sign-in, remember-me and logout through LoginActivity and the stored preferences. logIn
 * fills the form, presses the button and waits until the screen is finishing or its error text has
 * changed. The tests that start signed in set the remember value before launching Home: 1 signs
 * user 1 in again, while 42 is refused and cleared. Logout must remove cached JSON files, set both
 * ids to -1 and drop the collection notifications.
 */
package com.cylefen.android.activity;

import android.widget.CheckBox;
import android.widget.EditText;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.FileCache;
import com.cylefen.android.activity.custom.HomeActivity;
import com.cylefen.android.service.Notification;
import com.cylefen.android.service.Service;
import com.versico.android.R;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

	private LoginActivity openLogin(HomeActivity home) {
		click(home, R.id.leftbar_topbutton);
		click(home, R.id.leftmenu_loginlogout);
		return open(home);
	}

	private void logIn(LoginActivity login, String user, String password, boolean remember) {
		// The error text before the click, so the wait below notices a new message.
		String before = text(login, R.id.errormessage);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.rememberme)).setChecked(remember);
		click(login, R.id.loginBtn);
		// The wait's result is ignored, so the checks that follow report what happened.
		waitFor(() -> login.isFinishing() || !text(login, R.id.errormessage).equals(before));
	}

	@Test
	public void signInKeepsTheUserAndRememberMeKeepsNameAndId() {
		LoginActivity login = openLogin(launchHome());
		logIn(login, "alice", "secret", true);

		assertTrue(login.isFinishing());
		assertEquals(1, prefs().getUserID());
		assertEquals("alice@example.com", prefs().getEmail());
		assertEquals("alice", prefs().getUserName());
		// With remember ticked, the stored remember value is the signed-in user's id, 1.
		assertEquals(1, prefs().getRemember());
		settle();
		// Collection notifications appear only after sign-in; the logout test checks that they are
		// gone again.
		assertTrue(Service.getInstance(app).notifications.stream().anyMatch(n -> n.Type == Notification.Notification_Type.Notification_Type_Collection));
	}

	@Test
	public void wrongPasswordShowsTheServiceMessageAndNoAnswerTheNetworkMessage() {
		LoginActivity login = openLogin(launchHome());
		logIn(login, "alice", "wrong", false);
		assertEquals("The user name or password is incorrect.", text(login, R.id.errormessage));
		assertEquals(-1, prefs().getUserID());
		assertEquals("", prefs().getUserName());

		// With standIn stopped the request gets no answer, so the screen shows the network message
		// and stays open.
		standIn.stop();
		logIn(login, "alice", "secret", false);
		assertEquals("A network Error Occured.", text(login, R.id.errormessage));
		assertFalse(login.isFinishing());
	}

	@Test
	public void logoutSignsOutClearsTheJsonCacheAndRefetches() throws Exception {
		prefs().setRemember(1);
		HomeActivity home = launchHome();
		assertEquals(1, prefs().getUserID());
		// A JSON file created by the test and not by the app must still be gone after logout.
		File other = new File(FileCache.getCacheFileName(home, "12.json"));
		assertTrue(other.createNewFile());

		click(home, R.id.leftbar_topbutton);
		assertEquals("Logout", text(home, R.id.leftmenu_loginlogout));
		click(home, R.id.leftmenu_loginlogout);

		assertFalse(other.exists());
		assertEquals(-1, prefs().getUserID());
		assertEquals(-1, prefs().getRemember());
		assertEquals("Login", text(home, R.id.leftmenu_loginlogout));
		settle();
		assertTrue(Service.getInstance(app).notifications.stream().noneMatch(n -> n.Type == Notification.Notification_Type.Notification_Type_Collection));
		assertEquals("0 new updates", text(home, R.id.notificationstxt));
	}

	@Test
	public void rememberedUserIsSignedInAgainOnTheNextStart() {
		prefs().setRemember(1);
		HomeActivity home = launchHome();

		assertEquals(1, prefs().getUserID());
		assertEquals("alice@example.com", prefs().getEmail());
		assertEquals("Logout", text(home, R.id.leftmenu_loginlogout));
		// Three updates show only for the remembered user, while a signed-out Home shows 0.
		assertEquals("3 new updates", text(home, R.id.notificationstxt));
	}

	@Test
	public void refusedCheckClearsTheRememberedId() {
		// 42 is not accepted at launch, so both ids go back to -1 while Home still shows news.
		prefs().setRemember(42);
		HomeActivity home = launchHome();

		assertEquals(-1, prefs().getRemember());
		assertEquals(-1, prefs().getUserID());
		assertEquals("Login", text(home, R.id.leftmenu_loginlogout));
		assertEquals("New Membrane Line Released", text(home, R.id.title1));
	}
}
