/*
 * Plays the part of the push service against the app. The intents that service would send go
 * straight to C2DMReceiver, while the test server, reached through post and postAs, sets up games
 * and invitations. message() is the common probe: it clears notifications and the saved lists,
 * pushes one message, waits for both lists to be fetched again and returns the posted
 * notification, or null. Registration tests watch the deviceRegistrationID1 preference and the
 * server's record. Notification tests vary settings, ringer mode and the screen that is open.
 */
package com.telvodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TableLayout;

import com.telvodex.common.Util;
import com.telvodex.domino.C2DMReceiver;
import com.telvodex.domino.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the push service's part: starts the app's push service with the intents it would deliver.
 */
public class PushTest extends AppTest {

	/**
	 * Each intent gets a freshly built service and is handled on the calling thread. Anything the
	 * receiver hands off to other threads still needs waitFor.
	 */
	private static void push(Intent intent) {
		Robolectric.buildIntentService(C2DMReceiver.class, intent).create().handleIntent();
	}

	/**
	 * Builds a registration reply with a single extra. The tests use registration_id, unregistered
	 * and error to pick the three replies they check.
	 */
	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Pushes a message, waits until the receiver has fetched both lists, returns what it posted. */
	private static Notification message() throws Exception {
		// Clearing notifications first means any notification found later can only come from this
		// message. Removing both saved lists makes their reappearance the sign that the receiver
		// fetched them.
		notifications().cancelAll();
		// SEND_NOTIFICATION is forced on every time, so only the settings a test changes decide
		// what gets posted.
		prefs().edit().remove(Util.SAVE_CUBAN).remove(Util.SAVE_BONES).putBoolean(Util.SEND_NOTIFICATION, true).commit();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		waitFor("both lists", () -> prefs().contains(Util.SAVE_CUBAN) && prefs().contains(Util.SAVE_BONES));
		// The notification can trail the saved lists, so the code polls up to 50 rounds of about
		// 10 ms each. When nothing waits, the loop runs out and null is returned; the first
		// message test relies on that.
		for (int i = 0; i < 50 && shadowOf(notifications()).getNotification(Util.NOTIFICATION) == null; i++) {
			waitFor("a moment", () -> true);
			Thread.sleep(10);
		}
		return shadowOf(notifications()).getNotification(Util.NOTIFICATION);
	}

	private static String opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** Waits until the app has asked for a service, and returns that intent. */
	private static Intent startedService() {
		// A one-slot array lets the lambda keep the intent it found, because a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitFor("a service to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		return next[0];
	}

	@Test
	public void logInAsksForARegistrationOnceWhichReachesTheServerAndIsKept() throws Exception {
		Activity lobby = launch().get();
		((EditText) lobby.findViewById(R.id.usernameEditText)).setText("ann");
		((EditText) lobby.findViewById(R.id.passwordEditText)).setText("pw");
		lobby.findViewById(R.id.registerButton).performClick();
		Intent asked = startedService();
		// The requested service must resolve through the package manager to C2DMReceiver itself.
		assertEquals(C2DMReceiver.class.getName(), context().getPackageManager().resolveService(asked, 0).serviceInfo.name);
		// The request is pushed back as its own reply. Its registration_id extra is the id the app
		// must then store and send to the server for ann.
		push(asked);
		String id = asked.getStringExtra("registration_id");
		waitFor("the registration", () -> id.equals(prefs().getString("deviceRegistrationID1", null)));
		assertEquals(id, server.registrationOf("ann"));
		// A second launch, with an id already kept, must start no service at all.
		launch();
		assertNull("an id is kept: none asked", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		push(registration("unregistered", "true"));
		waitFor("the unregistration", () -> !prefs().contains("deviceRegistrationID1"));
		assertNull(server.registrationOf("ann"));

		// An error reply only shows up as a toast that carries the error string.
		push(registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("Messaging registration error: SERVICE_NOT_AVAILABLE", toast());
	}

	@Test
	public void aRegistrationTheServerRefusesIsNotKept() throws Exception {
		loggedInAs("nobody");
		// nobody was never registered on the server, so the registration is refused there.
		push(registration("registration_id", "device-2"));
		waitFor("the refusal", () -> true);
		// A refusal leaves nothing to wait for, so a fixed pause lets the receiver finish before
		// the check that no id was stored.
		Thread.sleep(500);
		assertNull(prefs().getString("deviceRegistrationID1", null));
	}

	@Test
	public void aMessageNotifiesOfTheGamesThatWait() throws Exception {
		// bea is registered by a raw post because her user id is needed later, as the target of
		// cid's invitations.
		Object bea = post("/pulpa/register", "username", "bea", "userpass", "pw").get("iduser");
		register("cid");
		loggedInAs("bea");
		// With no game waiting, message() runs out its polling and returns null.
		assertNull("nothing waits", message());

		// A two-player Cuban game that bea creates and cid joins puts bea on turn, and that
		// notification opens the Cuban list.
		Object cuban = postAs("bea", "/game", "suite", 6, "max_points", 100, "num_players", 2, "couple", 1).get("idgame");
		postAs("cid", "/pulpa/join", "idgame", cuban, "seat", 2, "password", "");
		Notification notification = message();
		assertEquals("It's your turn", notification.tickerText.toString());
		assertEquals(com.telvodex.casino.domino.MainActivity.class.getName(), opens(notification));

		// With a Cuban turn and a Bones invitation both waiting, the notification opens the lobby.
		// Once the Cuban game is deleted only Bones is left, and the notification opens the Bones
		// list.
		postAs("cid", "/muggin/invite", "idplayer", bea);
		assertEquals(com.telvodex.casino.LobbyActivity.class.getName(), opens(message()));

		postAs("bea", "/game/delete", "idgame", cuban);
		assertEquals(com.telvodex.casino.bone.MainActivity.class.getName(), opens(message()));

		// After Quit the receiver must stay silent. The pause and the empty wait let any work it
		// started run out before the check.
		prefs().edit().putBoolean(Util.QUIT, true).commit();
		notifications().cancelAll();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		Thread.sleep(500);
		waitFor("the receiver", () -> true);
		assertNull("silent after Quit", shadowOf(notifications()).getNotification(Util.NOTIFICATION));
	}

	@Test
	public void vibrationAndSoundFollowTheSettingAndTheRingerMode() throws Exception {
		Object dee = post("/pulpa/register", "username", "dee", "userpass", "pw").get("iduser");
		register("eli");
		postAs("eli", "/muggin/invite", "idplayer", dee);
		loggedInAs("dee");
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);

		// Vibrate ringer mode, with the vibrate setting still off, gives neither a vibration
		// pattern nor a sound.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Notification quiet = message();
		assertNull(quiet.vibrate);
		assertNull(quiet.sound);

		// With the setting on, the pattern is {0, 300}: no delay, then 300 ms of vibration. Normal
		// ringer mode then adds the ring sound as an android.resource URI.
		prefs().edit().putBoolean("key_pref_vibrate", true).commit();
		assertArrayEquals(new long[] { 0, 300 }, message().vibrate);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals("android.resource://com.telvodex.domino/" + R.raw.ring, String.valueOf(message().sound));
	}

	@Test
	public void aMessageWhileAListIsShownRefreshesItInstead() throws Exception {
		Object fin = post("/pulpa/register", "username", "fin", "userpass", "pw").get("iduser");
		register("gus");
		loggedInAs("fin");
		// The case under test is a Bones list that is open and already loaded, with its games
		// saved. The push must refresh this list rather than notify.
		Activity list = Robolectric.buildActivity(com.telvodex.casino.bone.MainActivity.class).setup().get();
		TableLayout games = list.findViewById(R.id.tableGames);
		waitFor("the list", () -> prefs().contains(Util.SAVE_BONES));
		int rows = games.getChildCount();

		// This gives fin something new, so the refreshed list must end up with more rows than
		// before.
		postAs("gus", "/muggin/invite", "idplayer", fin);
		postAs("fin", "/muggin/add");
		push(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		waitFor("the refreshed list", () -> games.getChildCount() > rows);
		// The pause and the empty wait let every receiver finish. SAVE_CUBAN still missing shows
		// that the notification path fetched nothing. An alert dialog is showing and no
		// notification was posted.
		Thread.sleep(300);
		waitFor("the receivers", () -> true);
		assertFalse("the notification receiver stays out", prefs().contains(Util.SAVE_CUBAN));
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(notifications()).getNotification(Util.NOTIFICATION));
	}
}
