/*
 * Drives the launcher screen as a user would: it fills the name and password fields, taps a
 * button, and then checks what ends up in the default shared preferences, in Util.username and on
 * the server. Most tests start from launch(). Where a test needs an account or saved credentials
 * first, register or loggedInAs sets them up. The last test carries a started activity's result
 * back to the lobby by hand, through receiveResult.
 */
package com.telvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LobbyTest extends AppTest {

	/**
	 * Serves both the log-in and the register paths. The button argument picks which of the two is
	 * clicked, so the same two fields feed both.
	 */
	private static void logIn(Activity lobby, String name, String pass, int button) {
		((EditText) lobby.findViewById(R.id.usernameEditText)).setText(name);
		((EditText) lobby.findViewById(R.id.passwordEditText)).setText(pass);
		lobby.findViewById(button).performClick();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	@Test
	public void startShowsLogInAndRegisteringOpensTheLobby() throws Exception {
		Activity lobby = launch().get();
		assertNotNull(lobby.findViewById(R.id.loginButton));

		logIn(lobby, "cara", "secret", R.id.registerButton);
		// The game buttons exist only once the lobby has replaced the form, so the wait polls for
		// one of them rather than for the request itself.
		waitFor("the lobby", () -> lobby.findViewById(R.id.button_cuban) != null);
		assertEquals("cara", prefs().getString("username", null));
		assertEquals("secret", prefs().getString("userpass", null));
		assertEquals("cara", Util.username);
		// the new account logs in
		assertEquals(true, post("/pulpa/login", "username", "cara", "userpass", "secret").get("success"));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndStaysOnLogIn() throws Exception {
		register("dan");
		Activity lobby = launch().get();
		logIn(lobby, "dan", "nope", R.id.loginButton);
		waitFor("the error", () -> toast() != null);
		assertTrue(toast(), toast().contains("Wrong username or password"));
		assertNotNull(lobby.findViewById(R.id.loginButton));
		// A failed log-in must leave no name saved, because saved credentials are what let a later
		// launch skip the form.
		assertNull(prefs().getString("username", null));
	}

	@Test
	public void savedCredentialsOpenTheLobbyWhoseButtonsOpenTheLists() throws Exception {
		register("eve");
		loggedInAs("eve");
		// Clearing Util.username and setting QUIT before the launch lets the asserts prove that
		// both are rebuilt from the saved preferences: the name comes back and QUIT is turned off.
		Util.username = "";
		prefs().edit().putBoolean(Util.QUIT, true).commit();
		Activity lobby = launch().get();

		assertNull(lobby.findViewById(R.id.loginButton));
		assertEquals("eve", Util.username);
		assertFalse(prefs().getBoolean(Util.QUIT, true));
		// Each lobby button must start its own list activity. nextStarted reads the intent the
		// lobby asked for; the activity itself is not run.
		lobby.findViewById(R.id.button_cuban).performClick();
		assertEquals(com.telvodex.casino.domino.MainActivity.class.getName(),
				nextStarted(lobby).getComponent().getClassName());
		lobby.findViewById(R.id.button_bone).performClick();
		assertEquals(com.telvodex.casino.bone.MainActivity.class.getName(),
				nextStarted(lobby).getComponent().getClassName());
	}

	@Test
	public void quitInTheBonesListClosesTheLobby() throws Exception {
		register("fay");
		loggedInAs("fay");
		Activity lobby = launch().get();
		lobby.findViewById(R.id.button_bone).performClick();
		// The list is started for a result, so its intent is peeked here and the list is built
		// from it. That lets the list's result code be handed back to the lobby at the end.
		Intent intent = shadowOf(lobby).peekNextStartedActivityForResult().intent;
		Activity bones = Robolectric.buildActivity(com.telvodex.casino.bone.MainActivity.class, intent).setup().get();

		shadowOf(bones).clickMenuItem(R.id.quit_id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cb_quit)).setChecked(true);
		// The quit box is ticked before the positive button, and afterwards both QUIT and
		// HIDE_QUIT are expected to be set.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the list to close", () -> bones.isFinishing());
		assertTrue(prefs().getBoolean(Util.QUIT, false));
		assertTrue(prefs().getBoolean(Util.HIDE_QUIT, false));

		// The lobby gets only the list's own result code back, and that alone must make it finish.
		shadowOf(lobby).receiveResult(intent, shadowOf(bones).getResultCode(), null);
		assertTrue(lobby.isFinishing());
	}
}
