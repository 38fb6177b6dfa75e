/*
 * Builds Cuban domino tables through the test server and opens the screens that show them. table
 * registers users and seats them in order, deal fixes the next hand, move plays or passes, and
 * list, join, search and open walk from the lobby to each screen. start, search and back share the
 * static request, so back must follow the start or search that opened the finished screen. Shown
 * is a Canvas that a DominoView draws one frame into; it records texts, board and hand tiles, pips
 * and face-down tiles by where and how each is drawn.
 */
package com.telvodex.cuban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvodex.AppTest;
import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.casino.domino.DominoView;
import com.telvodex.casino.domino.JoinActivity;
import com.telvodex.casino.domino.MainActivity;
import com.telvodex.casino.domino.SearchActivity;
import com.telvodex.common.ResolutionMgr;
import com.telvodex.domino.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cuban tables made through the stand-in server, the screens that show them, and what a table draws. */
public abstract class CubanTest extends AppTest {

	/** Deals the next round from pairs such as "66 01": seat 1's hand first, then seat 2's, ... */
	static void deal(String tiles) {
		List<int[]> list = new ArrayList<>();
		for (String t : tiles.split(" ")) {
			// Each two-character pair becomes one tile of its digit values, so "66 01" gives [6,6]
			// then [0,1]; the list goes to the server in order for its next deal.
			list.add(new int[] {t.charAt(0) - '0', t.charAt(1) - '0'});
		}
		server.setNextDeal(list);
	}

	/** A double-six table of users.length seats, made by the first user and joined by the others in order. */
	public static int table(int maxPoints, int couple, String... users) throws Exception {
		register(users);
		// The first user creates a double-six table, suite 6, with as many seats as there are
		// users.
		JSONObject o = postAs(users[0], "/game", "suite", 6, "max_points", maxPoints, "num_players", users.length,
				"couple", couple);
		int g = ((Number) o.get("idgame")).intValue();
		for (int s = 1; s < users.length; s++) {
			// Seats start at 1 with the creator, so users[1] takes seat 2, and so on; every join
			// sends an empty password.
			postAs(users[s], "/pulpa/join", "idgame", g, "seat", s + 1, "password", "");
		}
		return g;
	}

	/** Plays tile "ab" on side 1 (head) or 2 (tail) as user, or passes when tile is null. */
	static JSONObject move(String user, int g, String tile, int side) throws Exception {
		if (tile == null) {
			return postAs(user, "/tile/pass", "idgame", g);
		}
		int a = tile.charAt(0) - '0', b = tile.charAt(1) - '0';
		// Tiles are numbered 1 to 28, from 0-0 to 0-6, then 1-1 to 1-6, and so on. "01" gives
		// 0-0+1-0+1 = 2 and "66" gives 42-15+0+1 = 28. A tile must be written with its smaller
		// digit first to get its own number.
		return postAs(user, "/tile/play", "idgame", g, "idtile", a * 7 - a * (a - 1) / 2 + b - a + 1, "side", side);
	}

	/** The Cuban games list as the lobby opens it for a logged-in user, once the server's reply is shown. */
	static MainActivity list(String user) throws Exception {
		// Logs the user in before the lobby is launched, so the lobby opens signed in.
		loggedInAs(user);
		Activity lobby = launch().get();
		lobby.findViewById(R.id.button_cuban).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(lobby)).setup().get();
		View bar = main.findViewById(R.id.progressBar);
		// The progress bar leaves VISIBLE once the server's games reply has been shown.
		waitFor("the games list", () -> bar.getVisibility() != View.VISIBLE);
		return main;
	}

	/** The request a screen last started, for the result it gets back. */
	static Intent request;

	/** Taps a button of the caller and builds the screen it starts. */
	static <T extends Activity> T start(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		// Stored so back can deliver the result against this same request.
		request = nextStarted(from);
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity done) {
		waitFor("the screen to finish", done::isFinishing);
		// Passes the finished screen's result code and intent to the caller as the answer to the
		// stored request; any start or search in between would have overwritten it.
		shadowOf(from).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Join's list of open tables, opened from the user's games list. */
	static JoinActivity join(String user) throws Exception {
		JoinActivity join = start(list(user), R.id.button_join, JoinActivity.class);
		// Waits until the server's open tables have filled the table.
		waitFor("the open tables", () -> rows(join, R.id.tableJoin).getChildCount() > 0);
		return join;
	}

	/** The Search screen, opened from the list's Create by "Search by Username". */
	static SearchActivity search(MainActivity main) {
		main.findViewById(R.id.button_create).performClick();
		shadowOf(dialog()).clickOnItem(1);
		// Stored as start's request is, so back can return the search's result to the list.
		request = nextStarted(main);
		return Robolectric.buildActivity(SearchActivity.class, request).setup().get();
	}

	/** Join's open tables, each as "[seated/seats] text". */
	static List<String> offers(JoinActivity join) {
		List<String> s = new ArrayList<>();
		ViewGroup t = rows(join, R.id.tableJoin);
		for (int i = 0; i < t.getChildCount(); i++) {
			s.add(text(t, i, R.id.row_join_count) + " " + text(t, i, R.id.row_text));
		}
		return s;
	}

	/** Taps Join's button of table g and returns the seat dialog it shows. */
	static AlertDialog seats(JoinActivity join, Object g) {
		View[] b = new View[1];
		// The one-slot array lets the lambda keep the button it found; each table's join button is
		// tagged with its game id as a string.
		waitFor("table " + g, () -> (b[0] = rows(join, R.id.tableJoin).findViewWithTag(String.valueOf(g))) != null);
		b[0].performClick();
		return dialogWith(R.id.seatButton2);
	}

	/** Waits for the latest dialog to be one that holds the view id. */
	static AlertDialog dialogWith(int id) {
		// The latest dialog is checked for null, for showing and for the id on every poll, since
		// it may not yet be the one wanted.
		waitFor("a dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
		return dialog();
	}

	static ViewGroup rows(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/** The text of a view inside row i of a table. */
	static String text(ViewGroup table, int i, int id) {
		return ((TextView) table.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** Taps the user's newest game in the list and opens the table screen it starts. */
	public static BoardActivity open(String user) throws Exception {
		return open(list(user));
	}

	static BoardActivity open(MainActivity main) {
		ViewGroup games = rows(main, R.id.tableGames);
		games.getChildAt(games.getChildCount() - 1).performClick();
		// The board is built from the intent the tap started, which carries the game id as a
		// string extra.
		return Robolectric.buildActivity(BoardActivity.class, nextStarted(main)).setup().get();
	}

	static DominoView view(Activity board) {
		return (DominoView) board.findViewById(R.id.domv);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Drags hand tile i to (x, y) and lets the table answer. */
	static void drag(DominoView v, int i, float x, float y) {
		// The tile's rectangle comes from a fresh frame drawn into Shown, so it follows the view's
		// current layout.
		RectF t = new Shown(v).hand.get(i);
		touch(v, MotionEvent.ACTION_DOWN, t.centerX(), t.centerY());
		frame(v);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Waits until the table shows n tiles on the board. */
	static Shown board(DominoView v, int n) {
		Shown[] s = new Shown[1];
		// A new Shown draws a fresh frame on each poll, and the holder keeps the last one, so the
		// caller gets the frame that met the count.
		waitFor(n + " tiles on the board", () -> (s[0] = new Shown(v)).board.size() == n);
		return s[0];
	}

	/**
	 * What one frame of a table shows: its texts, the board's tiles, the hand (as "a-b" from the
	 * pips drawn on each half), the other players' face-down tiles and the name whose row is lit.
	 */
	static class Shown extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<RectF> board = new ArrayList<>(), hand = new ArrayList<>();
		final List<int[]> pips = new ArrayList<>();
		/**
		 * Given the view's width, so the positions it returns can be compared with the coordinates
		 * the view draws at.
		 */
		final ResolutionMgr res = new ResolutionMgr();
		/**
		 * Counts of face-down tiles drawn along the top, at the left side gap and on the upper
		 * right.
		 */
		int top, left, right;
		/**
		 * The y of the text expected in the lit row, or -1 when none is pending.
		 */
		float lit = -1;
		String turn;

		Shown(View v) {
			// A bitmap the size of the view backs the canvas, so getWidth returns the view's
			// width.
			super(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			res.setWidth(v.getWidth());
			frame(v); // the board is placed between the side rows of the frame before
			v.draw(this);
		}

		String hand() {
			StringBuilder s = new StringBuilder();
			for (int[] p : pips) {
				s.append(s.length() == 0 ? "" : " ").append(p[0]).append('-').append(p[1]);
			}
			return s.toString();
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			// The first text drawn at the lit row's height is taken as the name whose turn it is.
			// The mark is then cleared, so later texts at that height are ignored.
			if (y == lit) {
				turn = text;
				lit = -1;
			}
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint paint) {
			// A rectangle spanning the full current length from x 0 marks a lit row, whose text is
			// expected 5 above its bottom.
			if (l == 0 && r == res.getCurrentLength()) {
				lit = b - 5;
			}
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			// A whole bitmap whose bottom sits 2 above the hand top is a hand tile and gets a
			// fresh pair of pip counts. Part of a bitmap larger than 10 by 10 is a board tile.
			if (src == null && dst.bottom == res.getFichaTop() - 2) {
				hand.add(new RectF(dst));
				pips.add(new int[2]);
			} else if (src != null && dst.width() > 10 && dst.height() > 10) {
				board.add(new RectF(dst));
			}
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			// Pips are placed by their centre. Inside the latest hand tile, the top half counts
			// toward the first number and the bottom half toward the second, so 1-2 draws one pip
			// above the middle and two below.
			float cx = x + bitmap.getWidth() / 2f, cy = y + bitmap.getHeight() / 2f;
			RectF t = hand.isEmpty() ? null : hand.get(hand.size() - 1);
			if (t != null && t.contains(cx, cy)) {
				pips.get(pips.size() - 1)[cy < t.centerY() ? 0 : 1]++;
			} else if (y == res.getTop()) {
				top++;
			} else if (x == res.getSideTileGap()) {
				left++;
			} else if (x > getWidth() / 2 && y < res.getBoundaryUpper()) {
				right++;
			}
		}
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
	}

	static void idle() {
		// Runs the main looper's pending tasks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
