/*
 * Tests the score sheet. sheet opens the user's board, clicks the score menu item, builds the
 * ScoreActivity it started, and flattens its table into " | "-joined rows: names, one row per
 * round, then totals. Fixed deals that block give points known in advance.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvodex.casino.ScoreActivity;
import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.domino.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScoreTest extends CubanTest {

	/** The score sheet of the user's newest game as its table's menu opens it, one string a row. */
	static List<String> sheet(String user) throws Exception {
		BoardActivity board = open(user);
		shadowOf(board).clickMenuItem(R.id.score_id);
		Activity a = Robolectric.buildActivity(ScoreActivity.class, nextStarted(board)).setup().get();
		ViewGroup t = rows(a, R.id.TableLayout01);
		waitFor("the scores", () -> t.getChildCount() > 0);
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < t.getChildCount(); r++) {
			if (t.getChildAt(r) instanceof TableRow) {
				TableRow row = (TableRow) t.getChildAt(r);
				StringBuilder s = new StringBuilder();
				for (int c = 0; c < row.getChildCount(); c++) {
					s.append(c == 0 ? "" : " | ").append(((TextView) row.getChildAt(c)).getText());
				}
				rows.add(s.toString());
			}
		}
		return rows;
	}

	@Test
	public void showsARowPerRoundTotalsAndNamesCutToFit() throws Exception {
		deal(TableTest.BLOCKED);
		String name = "abcdefghijklmnopqrstuvwxy";
		int g = table(200, 1, name, "bo");
		// The long name sits first and is dealt 00 11 12 13 14 15 16; after 00 nobody holds a
		// blank, its other six tiles sum 27 pips against bo's 43, so it scores bo's 43.
		move(name, g, "00", 1); // blocked: the first player has fewer pips and wins 43
		// The last winner leads again; after its 00, its 66 56 55 46 45 36 sum 61 pips against
		// bo's 11 12 13 14 22 23 24 at 29, so bo scores 61.
		deal("00 66 56 55 46 45 36 11 12 13 14 22 23 24");
		postAs(name, "/game/resume", "idgame", g);
		postAs("bo", "/game/resume", "idgame", g);
		move(name, g, "00", 1); // blocked: bo has fewer pips and wins 61
		assertEquals(Arrays.asList("abcdefghijklmnopqrst... | bo", "43 | 0", "0 | 61", "43 | 61"), sheet("bo"));
	}

	@Test
	public void leavingWhileTheSheetLoadsClosesTheWaitDialog() throws Exception {
		table(100, 1, "ann", "bob");
		BoardActivity board = open("ann");
		shadowOf(board).clickMenuItem(R.id.score_id);
		Intent scores = nextStarted(board);
		// Port 0 takes any free port; the socket accepts the connection but nothing ever reads or
		// answers it, so the load hangs with the wait dialog up.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<ScoreActivity> c = Robolectric.buildActivity(ScoreActivity.class, scores).setup();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			c.pause().stop().destroy();
			assertFalse(wait.isShowing());
		}
		// Closing the socket at the end of the try makes the pending load fail, which shows a
		// toast before the test goes back online.
		waitFor("the load to fail", () -> toast() != null);
		online();
	}

	@Test
	public void fourPlayersInTeamsShowAsTwoColumns() throws Exception {
		deal("01 12 23 34 45 56 66 00 02 03 04 05 06 11 13 14 15 16 22 24 25 26 33 35 36 44 46 55");
		int g = table(200, 2, "alexandrina", "bob", "cid", "dan");
		// Partner cid gets the same 120: they are the pips of all three others, bob 22, cid 39 and
		// dan 59.
		for (String t : "01 12 23 34 45 56 66".split(" ")) { // alexandrina plays out: 120 points for her team
			move("alexandrina", g, t, 2);
			for (String u : "bob cid dan".split(" ")) {
				move(u, g, null, 0);
			}
		}
		// Team columns join partners with " / ", and the long name is cut to ten characters plus
		// "...".
		assertEquals(Arrays.asList("alexandrin... / cid | bob / dan", "120 | 0", "120 | 0"), sheet("bob"));
	}
}
