/*
 * Shared helpers for the Bones tests: fixed deals handed to the test server, moves and invitations
 * over HTTP, and the list and table activities opened as a user would open them. Frame, a Canvas
 * subclass, records what the table draws. It sorts bitmaps by size and by source rectangle into
 * board tiles, hand tiles, pips and other images, so tests read the state by position rather than
 * from pixels. drop turns a hand index into coordinates on a 320-pixel-wide table and replays the
 * touches of a drag.
 */
package com.telvodex.bones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvodex.AppTest;
import com.telvodex.casino.bone.BoardActivity;
import com.telvodex.casino.bone.MainActivity;
import com.telvodex.common.MyJson;
import com.telvodex.domino.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bones helpers: games dealt in a given order, the list and the table as a user opens them. */
public abstract class BonesTest extends AppTest {

	/** Tiles as {a, b}: seat 1's seven, seat 2's seven, then the boneyard. */
	static int[][] tiles(int... sides) {
		// Sides are taken two at a time, and an odd last side is lost to the integer division.
		int[][] t = new int[sides.length / 2][];
		for (int i = 0; i < t.length; i++) t[i] = new int[] {sides[2 * i], sides[2 * i + 1]};
		return t;
	}

	/**
	 * Numbers the tiles 1 to 28 row by row, with a ≤ b. For example, tile(0, 0) = 1, tile(0, 6) =
	 * 7, tile(1, 1) = 7 + 0 + 1 = 8, tile(2, 4) = 13 + 2 + 1 = 16 and tile(6, 6) = 28.
	 */
	static int tile(int a, int b) {
		return a * (15 - a) / 2 + b - a + 1;
	}

	/** A deal, and twelve plays {a, b, side} after which the leader holds 2-4 only, to lay west (2). */
	static final int[] ROUND = {0, 0, 0, 1, 0, 2, 1, 1, 2, 3, 1, 2, 2, 4, 0, 5, 0, 6, 5, 5, 6, 6, 4, 5, 4, 4, 3, 3};
	/**
	 * Rows are taken alternately, so the leader lays 0-0, 0-1, 0-2, 1-1, 2-3 and 1-2, and the
	 * other player lays 0-5, 0-6, 5-5, 6-6, 4-5 and 4-4. That leaves 2-4 against 3-3.
	 */
	static final int[][] MOVES = {{0, 0, 1}, {0, 5, 1}, {0, 1, 3}, {0, 6, 2}, {0, 2, 4}, {5, 5, 1}, {1, 1, 3}, {6, 6, 2},
			{2, 3, 4}, {4, 5, 1}, {1, 2, 3}, {4, 4, 1}};

	/** Plays MOVES by HTTP, a and b in turn. */
	static void moves(String a, String b, int id) throws Exception {
		for (int i = 0; i < MOVES.length; i++) {
			// Even steps belong to a, who leads, and odd steps to b.
			postAs(i % 2 == 0 ? a : b, "/bone/play", "idgame", id, "idtile", tile(MOVES[i][0], MOVES[i][1]), "side", MOVES[i][2]);
		}
	}

	/** Registers both users and pairs them in a new game dealt in this order; a leads. */
	static int game(String a, String b, int... deal) throws Exception {
		register(a, b);
		// The deal is set before pair, so the game that the invitation creates takes it.
		server.setNextDeal(Arrays.asList(tiles(deal)));
		return pair(a, b);
	}

	/** a invites b, who accepts: a new game, a leads. */
	public static int pair(String a, String b) throws Exception {
		// The game id comes from the invitation's answer, before b has accepted.
		int id = ((Number) postAs(a, "/muggin/invite", "idplayer", idOf(a, b)).get("idgame")).intValue();
		postAs(b, "/muggin/respond", "inviteid", inviteFor(b), "response", 1);
		return id;
	}

	/** The user id of name, as asker finds it. */
	static int idOf(String asker, String name) throws Exception {
		for (Object o : (JSONArray) postAs(asker, "/pulpa/search", "name", name).get("result")) {
			if (name.equals(((JSONObject) o).get("username"))) return ((Number) ((JSONObject) o).get("iduser")).intValue();
		}
		// Returns 0 when no search result matches the name exactly.
		return 0;
	}

	/** The invitation the user has waiting, 0 none. */
	static int inviteFor(String user) {
		// quiet wraps the HTTP call, so this can run inside waitFor's lambda.
		return ((Number) quiet(() -> postAs(user, "/muggin/get")).get("inviteid")).intValue();
	}

	static <T> T quiet(Callable<T> call) {
		try {
			return call.call();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so lambdas can call HTTP helpers without
			// a throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The Bones list as the user sees it, once loaded. */
	public static Activity list(String user) {
		loggedInAs(user);
		Activity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		View loading = list.findViewById(R.id.progressBar);
		// The list counts as loaded once its progress bar is no longer visible.
		waitFor("the games list", () -> loading.getVisibility() != View.VISIBLE);
		return list;
	}

	/** The list's row of a game, or null. */
	static View row(Activity list, int idgame) {
		ViewGroup table = list.findViewById(R.id.tableGames);
		for (int i = 0; i < table.getChildCount(); i++) {
			Object tag = table.getChildAt(i).getTag();
			// Rows are matched by the MyJson tag on them, and children without such a tag are
			// passed over.
			if (tag instanceof MyJson && ((MyJson) tag).getInt("idgame") == idgame) return table.getChildAt(i);
		}
		return null;
	}

	/** Opens the game's table from the list by a tap on its row. */
	public static BoardActivity table(Activity list, int idgame) {
		waitFor("the game's row", () -> row(list, idgame) != null);
		row(list, idgame).performClick();
		// The tap only records the intent the list started. The board activity is then built from
		// that intent.
		return Robolectric.buildActivity(BoardActivity.class, nextStarted(list)).setup().get();
	}

	/** The alert dialog on show, once it is not a progress dialog. */
	static AlertDialog dialog(String what) {
		waitFor(what, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is also an AlertDialog, so loading spinners are passed over until a
			// real question is showing.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View view(Activity table) {
		return table.findViewById(R.id.domv);
	}

	/** One frame of the table, recording what it draws: texts, board and hand tiles, pips, other images, rectangles. */
	static Frame draw(View view) {
		// Drawing into a Frame instead of a plain Canvas captures each call. The bitmap only gives
		// the frame the view's size.
		Frame f = new Frame(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(f);
		return f;
	}

	static class Frame extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<RectF> board = new ArrayList<>(), hand = new ArrayList<>(), dots = new ArrayList<>(), images = new ArrayList<>(),
				rects = new ArrayList<>();

		Frame(Bitmap b) {
			super(b);
		}

		/**
		 * The overrides below record calls without calling super, so nothing is painted. Text
		 * keeps only its string, in drawing order.
		 */
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint paint) {
			rects.add(new RectF(l, t, r, b));
		}

		/**
		 * Bitmaps smaller than 10 pixels in both sides count as pips. Every other bitmap drawn at
		 * a point counts as an image.
		 */
		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			(bitmap.getWidth() < 10 && bitmap.getHeight() < 10 ? dots : images).add(new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight()));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			// A scaled bitmap wider than 10 pixels is a board tile when it has a source rectangle.
			// Without one, it counts as a hand tile only at top 314, and any other scaled bitmap
			// is dropped.
			if (dst.width() > 10 && (src != null || dst.top == 314)) (src != null ? board : hand).add(new RectF(dst));
		}

		/**
		 * Counts rectangles by their centre in a half-open box, so a centre on a shared edge falls
		 * in exactly one box.
		 */
		static int count(List<RectF> l, float left, float top, float right, float bottom) {
			int n = 0;
			for (RectF r : l) if (r.centerX() >= left && r.centerX() < right && r.centerY() >= top && r.centerY() < bottom) n++;
			return n;
		}

		/** The hand as the pips show it, "a-b" a tile. */
		String hand() {
			StringBuilder s = new StringBuilder();
			// Each hand tile's pips are split at its vertical middle: the top half gives the first
			// number and the bottom half the second.
			for (RectF r : hand) {
				s.append(s.length() == 0 ? "" : " ").append(count(dots, r.left, r.top, r.right, r.centerY())).append('-')
						.append(count(dots, r.left, r.centerY(), r.right, r.bottom));
			}
			return s.toString();
		}
	}

	/** Drags the i-th of n hand tiles by its middle and drops it at (x, y). */
	static void drop(View view, int n, int i, float x, float y) {
		// Hand tiles sit in 34-pixel slots centred on the 320-pixel width. The middle of slot i is
		// (322 - 34n) / 2 + 34i + 16, so the first of seven tiles is grabbed at x 58, y 343.5.
		float tx = (320 - 34 * n + 2) / 2f + 34 * i + 16, ty = 343.5f;
		frame(view);
		touch(view, MotionEvent.ACTION_DOWN, tx, ty);
		frame(view);
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
}
