/*
 * Launches the app under Robolectric and prints the launcher's title, the server port and the
 * visible text of its window, walking the view tree depth first.
 */
package com.telvodex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * README's start command: starts the stand-in game server and the app's launcher under
 * Robolectric, and prints what the first screen shows. Not part of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		System.out.println("Started " + activity.getClass().getName() + " (title \"" + activity.getTitle()
				+ "\"), stand-in game server on port " + server.port() + ". The screen shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children, because the return comes
		// before the walk into them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Input fields print their hint in brackets. Other text views, buttons included, print
		// only when their text is not empty.
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getHint() + "] input");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
