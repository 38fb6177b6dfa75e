/*
 * Tests the player search screen. find types a name and waits until the table holds the header,
 * the n users found and any recents rows; shown reads each row's name, or a header row's first
 * child; choose taps a row's button, which closes the screen with that user as its result.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvodex.casino.domino.SearchActivity;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class SearchTest extends CubanTest {

	static SearchActivity search(String user) throws Exception {
		return search(list(user));
	}

	/** Searches for a name and waits for the screen to show n users found. */
	static void find(SearchActivity s, String name, int n, int recents) {
		((EditText) s.findViewById(R.id.searchText)).setText(name);
		s.findViewById(R.id.searchButton).performClick();
		// The leading 1 is the "Players" header, so even zero users found means one row.
		waitFor(n + " users", () -> rows(s, R.id.tableSearch).getChildCount() == 1 + n + recents);
	}

	/** The rows of the screen's table: user names, and its headers. */
	static String shown(Activity s) {
		StringBuilder b = new StringBuilder();
		ViewGroup t = rows(s, R.id.tableSearch);
		for (int i = 0; i < t.getChildCount(); i++) {
			View name = t.getChildAt(i).findViewById(R.id.row_join_count);
			b.append(i == 0 ? "" : " ").append(((TextView) (name != null ? name : ((ViewGroup) t.getChildAt(i)).getChildAt(0))).getText());
		}
		return b.toString();
	}

	/** Taps the user of the screen's row i. */
	static void choose(SearchActivity s, int i) {
		rows(s, R.id.tableSearch).getChildAt(i).findViewById(R.id.row_join_button).performClick();
	}

	@Test
	public void showsTheUsersFoundAndReturnsTheChosenOne() throws Exception {
		register("rae", "ray", "rex", "sam");
		SearchActivity s = search("sam");
		find(s, "ra", 2, 0);
		assertEquals("Players rae ray", shown(s));
		// Row 0 is the Players header, so row 2 is ray.
		choose(s, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Object ray = ((JSONObject) ((JSONArray) postAs("sam", "/pulpa/search", "name", "ray").get("result")).get(0)).get("iduser");
		assertEquals(String.valueOf(ray), shadowOf(s).getResultIntent().getStringExtra("playerid"));
		assertEquals("ray", shadowOf(s).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void recentsKeepTheLastTenWithTheChosenOnTop() throws Exception {
		register("tom");
		for (int i = 1; i <= 11; i++) {
			register("u" + (i + 10));
			SearchActivity s = search("tom");
			// From the second search on, the recents part shows its header plus every earlier
			// pick, at most ten.
			find(s, "u" + (i + 10), 1, i == 1 ? 0 : Math.min(i - 1, 10) + 1);
			choose(s, 1);
		}
		SearchActivity s = search("tom");
		assertEquals("Players Recents u21 u20 u19 u18 u17 u16 u15 u14 u13 u12", shown(s));
		// Rows 0 and 1 are the headers and 2 to 5 the four newer names, so row 6 is u17; choosing
		// it moves it to the top and drops no one.
		choose(s, 6);
		assertEquals("Players Recents u17 u21 u20 u19 u18 u16 u15 u14 u13 u12", shown(search("tom")));
	}
}
