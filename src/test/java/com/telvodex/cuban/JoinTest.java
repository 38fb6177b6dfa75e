/*
 * Tests the join screen against the test server: tables are made through the /game call, the open
 * list is read as offer strings, and the seat dialog is read as one line of four seats. take
 * chains the steps: it checks that line, clicks a seat button, waits for the screen to finish,
 * then asks /score/get who holds the seat number it was given.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telvodex.casino.domino.JoinActivity;
import com.telvodex.domino.R;

import java.util.Arrays;

import org.junit.Test;

public class JoinTest extends CubanTest {

	static Object create(String user, int suite, int points, int players, int couple) throws Exception {
		return postAs(user, "/game", "suite", suite, "max_points", points, "num_players", players, "couple", couple).get("idgame");
	}

	/** The seat dialog as "bottom | right | top | left": "open" for a seat button, else the name shown or "-". */
	static String shown(AlertDialog d) {
		StringBuilder s = new StringBuilder(((TextView) d.findViewById(R.id.labelBottomPlayer)).getText());
		// Pairs of {seat button, name label} for right, top and left; the bottom seat has only a
		// label, read above.
		int[][] places = {{R.id.seatButton2, R.id.labelRightPlayer}, {R.id.seatButton3, R.id.labelTopPlayer},
				{R.id.seatButton4, R.id.labelLeftPlayer}};
		for (int[] p : places) {
			TextView label = (TextView) d.findViewById(p[1]);
			// A visible button wins over the label, so a free seat reads "open"; a seat whose
			// label is hidden reads "-".
			s.append(" | ").append(d.findViewById(p[0]).getVisibility() == View.VISIBLE ? "open"
					: label.getVisibility() == View.VISIBLE ? label.getText() : "-");
		}
		return s.toString();
	}

	/** quin opens the seat dialog of table g, which must show this, and takes a seat: who sits in it then. */
	static String take(Object g, String expected, int button, int seat) throws Exception {
		JoinActivity join = join("quin");
		AlertDialog d = seats(join, g);
		assertEquals(expected, shown(d));
		d.findViewById(button).performClick();
		waitFor("the seat", join::isFinishing);
		return String.valueOf(postAs("quin", "/score/get", "idgame", g).get("player" + seat));
	}

	@Test
	public void listsTheOpenTablesOrNoGamesFound() throws Exception {
		register("lee", "max");
		TextView none = (TextView) rows(join("lee"), R.id.tableJoin).getChildAt(0);
		assertEquals("No Games Found", none.getText().toString());
		create("max", 6, 100, 2, 1);
		create("max", 9, 200, 4, 2);
		create("max", 6, 50, 3, 1);
		create("max", 6, 150, 4, 1);
		// Only four-player tables get a third line, In-Teams for couple 2 and Free-for-all for
		// couple 1; the 1 in 1/n is max, the only one seated.
		assertEquals(Arrays.asList("[1/2] Double-6\nMax Points: 100", "[1/4] Double-9\nMax Points: 200\nIn-Teams",
				"[1/3] Double-6\nMax Points: 50", "[1/4] Double-6\nMax Points: 150\nFree-for-all"), offers(join("lee")));
	}

	@Test
	public void seatDialogShowsTheSeatsOfTwoThreeAndFourPlayers() throws Exception {
		register("ned", "ola", "pam", "quin");
		Object two = create("ned", 6, 100, 2, 1), three = create("ned", 6, 100, 3, 1), four = create("ned", 6, 100, 4, 1);
		postAs("ola", "/pulpa/join", "idgame", three, "seat", 2, "password", "");
		postAs("ola", "/pulpa/join", "idgame", four, "seat", 3, "password", "");
		postAs("pam", "/pulpa/join", "idgame", four, "seat", 2, "password", "");
		// On two players the only other seat is at the top and is seat 2; on four, pam's seat 2
		// shows right, ola's seat 3 top, leaving seat 4 at left for quin.
		assertEquals("quin", take(two, "ned | - | open | -", R.id.seatButton3, 2));
		assertEquals("quin", take(three, "ned | ola | open | -", R.id.seatButton3, 3));
		assertEquals("quin", take(four, "ned | pam | ola | open", R.id.seatButton4, 4));
	}
}
