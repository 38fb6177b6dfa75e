package com.telvodex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.telvodex.common.Util;

import gameserver.GameServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in game server, which each test class starts
 * on a free port and reaches through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static GameServer server;

	@BeforeClass
	public static void startServer() {
		server = GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Points the app's requests at a port where nothing listens, as when the network is down. */
	protected static void offline() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@After
	public void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** The user leaves the screen, as for the home screen, and comes back to it. */
	protected static void awayAndBack(Activity a) {
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as replies arrive on background threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Posts to the stand-in server as another device would, fields given as name, value pairs. */
	protected static JSONObject post(String path, Object... fields) throws Exception {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			data.append(i == 0 ? "" : "&").append(Util.getLine(String.valueOf(fields[i]), String.valueOf(fields[i + 1])));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Util.BASE_URL + path).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return (JSONObject) new JSONParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Posts as a registered user (password "pw"). */
	protected static JSONObject postAs(String user, String path, Object... fields) throws Exception {
		Object[] all = new Object[fields.length + 4];
		all[0] = "username";
		all[1] = user;
		all[2] = "userpass";
		all[3] = "pw";
		System.arraycopy(fields, 0, all, 4, fields.length);
		return post(path, all);
	}

	protected static void register(String... names) throws Exception {
		for (String name : names) {
			post("/pulpa/register", "username", name, "userpass", "pw");
		}
	}

	/** Keeps a user's credentials where the lobby keeps them after logging in. */
	protected static void loggedInAs(String name) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("username", name)
				.putString("userpass", "pw").commit();
		Util.username = name;
		Util.userpass = "pw";
	}

	/** Starts the activity the manifest names as launcher. */
	protected static ActivityController<Activity> launch() throws Exception {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity has started another, and returns that intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Draws one frame of a table view on a bitmap, as its drawing loop does on the surface (the
	 * surface of Robolectric's SurfaceView hands out no canvas).
	 */
	protected static void frame(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected static void touch(View view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}
}
