/*
 * Tests the table screen against the test server. Fixed deals set every hand, move plays or, with
 * a null tile, passes for players through the server, and the screen is read back through Shown
 * and checked against /tile/get, whose board onBoard prints. play drags a hand tile by screen
 * position, so the end it lands on depends on where tiles are drawn; roundOver finds the
 * end-of-round dialog by its title.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvodex.casino.ChatActivity;
import com.telvodex.casino.EditPreferences;
import com.telvodex.casino.ScoreActivity;
import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.casino.domino.DominoView;
import com.telvodex.casino.domino.MainActivity;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TableTest extends CubanTest {
	/** ann holds the double blank and no other blank, nor does bob: her first tile blocks the round. */
	static final String BLOCKED = "00 11 12 13 14 15 16 22 23 24 25 26 33 34";

	/** The tiles on the server's board as "ab:pos", in the order played. */
	static String onBoard(String user, int g) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Object o : (JSONArray) postAs(user, "/tile/get", "idgame", g).get("on_board")) {
			JSONObject t = (JSONObject) o;
			// Positions count away from the first tile at 0: head tiles go -1, -2, tail tiles 1,
			// 2.
			s.append(s.length() == 0 ? "" : " ").append(t.get("side_a")).append(t.get("side_b")).append(':').append(t.get("pos"));
		}
		return s.toString();
	}

	/** Drags the hand's tile "a-b" onto the board's head (lowest on screen), tail or, empty, its middle. */
	static void play(DominoView v, String tile, String end) {
		Shown s = new Shown(v);
		RectF target = new RectF(150, 175, 170, 195);
		// A running best that starts from the middle point: head ends on the lowest tile only if
		// one is at or below y 185, tail on the highest only if one is at or above it, else the
		// drop stays in the middle; on equal heights the later tile wins.
		for (RectF t : s.board) {
			if (end.equals("head") ? t.centerY() >= target.centerY() : t.centerY() <= target.centerY()) {
				target = t;
			}
		}
		// The tile's index is its place in the hand as drawn, read from the "a-b" strings.
		drag(v, Arrays.asList(s.hand().split(" ")).indexOf(tile), target.centerX(), target.centerY());
	}

	static boolean roundOver() {
		// The title goes through String.valueOf, so a dialog without one compares as "null"
		// instead of throwing.
		return dialog() != null && dialog().isShowing() && "Round is over".equals(String.valueOf(shadowOf(dialog()).getTitle()));
	}

	@Test
	public void showsTheStateItIsGiven() throws Exception {
		deal("00 02 03 04 05 06 11 01 12 23 34 45 56 66 13 14 15 16 22 24 25 26 33 35 36 44 46 55");
		int g = table(200, 1, "ann", "bob", "cid", "dan");
		// The pips left are ann 22, cid 39 and dan 59, 120 in all.
		for (String t : "01 12 23 34 45 56 66".split(" ")) { // bob wins the first round: 120 points
			move("ann", g, null, 0);
			move("bob", g, t, 2);
			move("cid", g, null, 0);
			move("dan", g, null, 0);
		}
		// bob, the last winner, leads: 66, then dan's 36 on the tail and bob's 16 on the head
		// leave three tiles and hands of 5, 7 and 6.
		deal("00 01 02 03 04 05 06 66 16 11 12 13 14 15 22 23 24 25 26 44 45 36 33 34 35 46 55 56");
		for (String u : "ann bob cid dan".split(" ")) {
			postAs(u, "/game/resume", "idgame", g);
		}
		move("bob", g, "66", 1);
		move("cid", g, null, 0);
		move("dan", g, "36", 2);
		move("ann", g, null, 0);
		move("bob", g, "16", 1);

		Shown s = new Shown(view(open("ann")));
		assertEquals(Arrays.asList("ann", "0", "bob", "120", "cid", "0", "dan", "0", "Waiting for cid"), s.texts);
		assertEquals("0-0 0-1 0-2 0-3 0-4 0-5 0-6", s.hand());
		assertEquals(3, s.board.size());
		assertEquals("right bob 5, top cid 7, left dan 6", "right bob " + s.right + ", top cid " + s.top + ", left dan " + s.left);
		assertEquals("cid", s.turn);
	}

	@Test
	public void dragsATileOntoTheGhostThenTheHeadAndTheTail() throws Exception {
		deal("12 23 44 05 56 55 66 14 03 00 11 13 22 33");
		int g = table(100, 1, "ann", "bob");
		BoardActivity board = open("ann");
		DominoView v = view(board);
		offline();
		play(v, "1-2", "ghost");
		waitFor("the error", () -> toast() != null);
		online();
		play(v, "1-2", "ghost"); // the tile is back in the hand
		board(v, 1);
		move("bob", g, null, 0);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		waitFor("ann's turn", () -> new Shown(v).texts.contains("Your turn"));
		play(v, "2-3", "head"); // the lone tile's head is 1: 2-3 goes on its tail
		board(v, 2);
		// bob's 14 on the head turns that end from 1 to 4, so 4-4 fits there next.
		move("bob", g, "14", 1);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		board(v, 3);
		play(v, "4-4", "head");
		board(v, 4);
		// bob's 03 on the tail turns 3 into 0, which 0-5 then matches.
		move("bob", g, "03", 2);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		board(v, 5);
		play(v, "0-5", "tail");
		board(v, 6);
		assertEquals("12:0 23:1 14:-1 44:-2 03:2 05:3", onBoard("ann", g));
	}

	@Test
	public void refusesATileThatFitsNeitherEnd() throws Exception {
		deal("12 56 33 44 55 66 00 14 01 02 03 04 05 06");
		int g = table(100, 1, "ann", "bob");
		move("ann", g, "12", 1);
		move("bob", g, "14", 1);
		DominoView v = view(open("ann"));
		for (String end : new String[] {"head", "tail"}) {
			// Reset each pass so the second check cannot see the first one's toast.
			ShadowToast.reset();
			// After 12 and bob's 14 the ends are 4 and 2; 5-6 matches neither.
			play(v, "5-6", end);
			idle();
			assertEquals("Sorry, Tiles do not match.", toast());
			assertEquals("12:0 14:-1", onBoard("ann", g));
			assertEquals("5-6 3-3 4-4 5-5 6-6 0-0", new Shown(v).hand());
		}
	}

	@Test
	public void noFittingTileShowsThePassPanelWhichPasses() throws Exception {
		deal("66 16 26 36 46 56 11 00 01 02 03 04 05 12");
		int g = table(100, 1, "bob", "ann");
		// bob's 66 leaves both ends at 6 and ann holds no six, so her screen gets the pass panel.
		move("bob", g, "66", 1);
		BoardActivity board = open("ann");
		View panel = board.findViewById(R.id.pass_export);
		assertEquals(View.VISIBLE, panel.getVisibility());
		board.findViewById(R.id.button_pass_turn).performClick();
		waitFor("bob's turn", () -> new Shown(view(board)).texts.contains("Waiting for bob"));
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// current is counted from the asker, so 1 tells bob it is his own turn.
		assertEquals(1L, postAs("bob", "/tile/get", "idgame", g).get("current"));
	}

	@Test
	public void organizedOrderSurvivesAReload() throws Exception {
		deal("12 23 44 05 56 55 66 14 03 00 11 13 22 33");
		table(100, 1, "ann", "bob");
		BoardActivity board = open("ann");
		DominoView v = view(board);
		View organize = board.findViewById(R.id.button_organize);
		organize.performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.organize_export).getVisibility());
		RectF first = new Shown(v).hand.get(0);
		touch(v, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY());
		// With 1-2 selected, three moves right carry it to index 3, one left brings it back to
		// index 2, and rotate turns it into 2-1.
		for (int button : new int[] {R.id.button_organize_right, R.id.button_organize_right, R.id.button_organize_right,
				R.id.button_organize_left, R.id.button_organize_rotate}) {
			board.findViewById(button).performClick();
		}
		assertEquals("2-3 4-4 2-1 0-5 5-6 5-5 6-6", new Shown(v).hand());
		assertEquals("2-3 4-4 2-1 0-5 5-6 5-5 6-6", new Shown(view(open("ann"))).hand());
		organize.performClick();
		play(v, "2-3", "ghost"); // the rest keeps its order when the hand comes back one tile short
		board(v, 1);
		assertEquals("4-4 2-1 0-5 5-6 5-5 6-6", new Shown(v).hand());
		assertEquals("4-4 2-1 0-5 5-6 5-5 6-6", new Shown(view(open("ann"))).hand());
	}

	@Test
	public void leavingTheTableDeletesIt() throws Exception {
		table(100, 1, "eve", "fay");
		MainActivity main = list("eve");
		BoardActivity board = open(main);
		View leave = board.findViewById(R.id.button_resign);
		assertTrue(leave.isEnabled());
		leave.performClick();
		// Confirming deletes the table on the server, as the empty /game/gets result shows.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the table to close", board::isFinishing);
		assertEquals(0, ((JSONArray) postAs("eve", "/game/gets").get("result")).size());
		waitFor("the list without it", () -> rows(main, R.id.tableGames).getChildCount() == 0);
	}

	@Test
	public void roundOverShowsItsTextNextResumesAndViewScoresOpensTheSheet() throws Exception {
		deal(BLOCKED);
		int g = table(100, 1, "ann", "bob");
		BoardActivity board = open("ann");
		DominoView v = view(board);
		play(v, "0-0", "ghost");
		waitFor("the round's end", TableTest::roundOver);
		assertEquals("The game is blocked: ann has the fewest pips. ann wins the round and 43 points.",
				shadowOf(dialog()).getMessage().toString());
		// The round dialog must survive the activity going away and coming back.
		awayAndBack(board);
		assertTrue(dialog().isShowing());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("ann's resume", () -> new Shown(v).texts.contains("Waiting for other players..."));
		// In Game.checkPlaying, errorCode 24 after a round's end means this seat has resumed and
		// others have not; 23 would mean it had not.
		assertEquals(24L, postAs("ann", "/tile/get", "idgame", g).get("errorCode"));

		// Dealt before bob resumes, since his resume, the last one due, starts the next round.
		deal(BLOCKED);
		postAs("bob", "/game/resume", "idgame", g);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		waitFor("the next round", () -> new Shown(v).hand.size() == 7);
		play(v, "0-0", "ghost");
		waitFor("the round's end", TableTest::roundOver);
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent score = nextStarted(board);
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(String.valueOf(g), score.getStringExtra("idgame"));
		assertEquals(Util.URL_SCORE_GET, score.getStringExtra("url"));
		// Still 24, so ann counts as resumed after View Scores too; her 86 points are under the
		// 100 limit, so only the round is over.
		assertEquals(24L, postAs("ann", "/tile/get", "idgame", g).get("errorCode"));
	}

	@Test
	public void aFailedRoundEndShowsWhyAndTheTableStillRefreshes() throws Exception {
		deal(BLOCKED);
		int g = table(100, 1, "ann", "bob");
		move("ann", g, "00", 1);
		MainActivity main = list("ann");
		ViewGroup games = rows(main, R.id.tableGames);
		games.getChildAt(games.getChildCount() - 1).performClick();
		Intent open = nextStarted(main);
		offline();
		// Built offline, the board's first load fails and shows an error toast.
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class, open).setup().get();
		waitFor("the error", () -> toast() != null);
		online();
		deal(BLOCKED);
		postAs("ann", "/game/resume", "idgame", g); // from another device
		postAs("bob", "/game/resume", "idgame", g);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		// After both resumes a refresh must still load the new round's seven tiles, though the
		// earlier load failed.
		waitFor("the next round", () -> new Shown(view(board)).hand.size() == 7);
	}

	@Test
	public void gameOverShowsTheWonOrLostScreen() throws Exception {
		deal(BLOCKED);
		// With a 10-point limit, ann's 43 from the blocked deal ends the game in one round.
		table(10, 1, "ann", "bob");
		DominoView v = view(open("ann"));
		play(v, "0-0", "ghost");
		waitFor("ann's win", () -> new Shown(v).texts.contains("Congratulations, you won"));
		DominoView lost = view(open("bob"));
		waitFor("bob's loss", () -> new Shown(lost).texts.contains("Sorry, you lost"));
	}

	@Test
	public void menuRefreshesAndOpensTheScores() throws Exception {
		deal("12 56 33 44 55 66 00 14 01 02 03 04 05 06");
		int g = table(100, 1, "ann", "bob");
		move("ann", g, "12", 1);
		BoardActivity board = open("ann");
		board(view(board), 1);
		move("bob", g, "14", 1);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		board(view(board), 2);
		shadowOf(board).clickMenuItem(R.id.score_id);
		Intent score = shadowOf(board).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(String.valueOf(g), score.getStringExtra("idgame"));
	}

	@Test
	public void settingsAndChatButtonsOpenTheirScreens() throws Exception {
		int g = table(100, 1, "ann", "bob");
		BoardActivity board = open("ann");
		board.findViewById(R.id.button_settings).performClick();
		assertEquals(EditPreferences.class.getName(), nextStarted(board).getComponent().getClassName());
		board.findViewById(R.id.button_chat).performClick();
		Intent chat = nextStarted(board);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(g), chat.getStringExtra("idgame"));
		assertEquals(Util.URL_CHAT_ADD, chat.getStringExtra("url_add"));
		assertEquals(Util.URL_CHAT_GET, chat.getStringExtra("url_get"));
	}
}
