/*
 * Checks the Bones search screen: finding users by the start of their name, inviting one from a
 * result row, and the Recents section that remembers the invited names. names, invite and search
 * are static, so ListTest reuses them for its own invitation flow. invite waits for the screen to
 * finish, so each invitation is settled before the next screen is opened.
 */
package com.telvodex.bones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvodex.casino.bone.SearchActivity;
import com.telvodex.domino.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends BonesTest {

	/** The names the screen lists, "Recents" where the recent ones start. */
	static String names(Activity search) {
		ViewGroup table = search.findViewById(R.id.tableSearch);
		StringBuilder s = new StringBuilder();
		// Child 0 is skipped. Result rows are read from row_join_count, and other rows, such as
		// the Recents header, from their first child, all joined by spaces.
		for (int i = 1; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			TextView t = row.findViewById(R.id.row_join_count);
			s.append(i == 1 ? "" : " ").append((t != null ? t : (TextView) ((ViewGroup) row).getChildAt(0)).getText());
		}
		return s.toString();
	}

	/** Presses the invite button on the name's row, and waits for the screen to close. */
	static void invite(Activity search, String name) {
		ViewGroup table = search.findViewById(R.id.tableSearch);
		// Only rows with a row_join_count can match, so the Recents header is never tapped; a name
		// not listed fails the test.
		for (int i = 1; i < table.getChildCount(); i++) {
			TextView t = table.getChildAt(i).findViewById(R.id.row_join_count);
			if (t != null && t.getText().toString().equals(name)) {
				table.getChildAt(i).findViewById(R.id.row_join_button).performClick();
				waitFor("the invitation", search::isFinishing);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The search screen the intent starts, a name searched. */
	static Activity search(Intent intent, String name) {
		// The intent may be null, which the recents loop uses to open a screen with no intent at
		// all.
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.searchText)).setText(name);
		search.findViewById(R.id.searchButton).performClick();
		return search;
	}

	@Test
	public void searchInvitesAndKeepsTenRecents() throws Exception {
		register("eve", "sam1", "sam2", "sam3", "sam4", "sam5", "sam6", "sam7", "sam8", "sam9", "sam10", "sam11", "tim");
		Activity list = list("eve");
		list.findViewById(R.id.button_create).performClick();
		shadowOf(dialog("the choice")).clickOnItem(0);
		Activity first = search(nextStarted(list), "sam1");
		// The search matches the start of a name: sam1 also finds sam10 and sam11.
		waitFor("the results", () -> names(first).equals("sam1 sam10 sam11"));
		invite(first, "sam1");
		assertEquals("eve", postAs("sam1", "/muggin/get").get("inviteuser"));
		// Ten more invitations, sam2 to sam11, each from a fresh screen.
		for (int i = 2; i <= 11; i++) {
			String name = "sam" + i;
			Activity s = search(null, name);
			waitFor("the results", () -> names(s).startsWith(name + " Recents"));
			invite(s, name);
		}
		Activity s = search(null, "tim");
		waitFor("the results", () -> names(s).startsWith("tim "));
		// Recents keep ten names, newest first: sam1, the oldest of eleven, has dropped out.
		assertEquals("tim Recents sam11 sam10 sam9 sam8 sam7 sam6 sam5 sam4 sam3 sam2", names(s));
		invite(s, "sam5");
		// Inviting sam5 again moves it to the front without a second entry, and a screen opened
		// with no search shows only the Recents section.
		assertEquals("Recents sam5 sam11 sam10 sam9 sam8 sam7 sam6 sam4 sam3 sam2",
				names(Robolectric.buildActivity(SearchActivity.class).setup().get()));
	}
}
