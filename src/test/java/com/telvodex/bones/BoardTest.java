/*
 * Plays Bones through the app's own list and table against the test server. The user under test
 * acts by touches, menu clicks and dialog buttons; the opponent, and once the same user from
 * elsewhere, acts by HTTP. Games come from BonesTest's fixed deals, mostly ROUND with MOVES
 * already played, and each check draws a Frame of the table to read texts, tiles and pips by
 * position. Server state is read back through /bone/get, the invitation lookup and the statistics
 * dialog.
 */
package com.telvodex.bones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.telvodex.casino.ScoreActivity;
import com.telvodex.casino.bone.BoardActivity;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BoardTest extends BonesTest {

	@Test
	public void twoUsersPlayFromTheFirstDoubleToTheRematch() throws Exception {
		int id = game("ann", "bob", 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 1, 1, 1, 2);
		Activity board = table(list("ann"), id);
		View v = view(board);
		// With seven tiles in hand, the second one, 0-1, is dropped on the middle and refused,
		// because only a double may open.
		drop(v, 7, 1, 160, 184.5f);
		assertEquals("First tile must be a double.", toast());
		// Offline, dropping 0-0 must produce some error other than the double rule.
		offline();
		drop(v, 7, 0, 160, 184.5f);
		waitFor("the error", () -> !"First tile must be a double.".equals(toast()));
		online();
		drop(v, 7, 0, 160, 184.5f); // the tile is back in the hand
		// The double is drawn across the line in the centre: 21 wide and 41 tall, with its middle
		// at (160, 184.5).
		waitFor("the double in the middle", () -> draw(v).board.equals(Arrays.asList(new RectF(149.5f, 164, 170.5f, 205))));
		// bob draws the boneyard and passes; ann lays east, west, north, south, then east twice
		// at: where to drop, then the middle of the tile laid there (a double stands across)
		float[][] at = {{191, 184.5f, 191}, {129, 184.5f, 129}, {160, 143.5f, 160}, {160, 225.5f, 160}, {232, 184.5f, 222}, {253, 184.5f, 253}};
		for (int i = 0; i < at.length; i++) {
			// bob passes 15 times before ann's second tile and once before each later one. The
			// refresh then makes ann's table fetch the turn.
			for (int k = 0; k < (i == 0 ? 15 : 1); k++) postAs("bob", "/bone/pass", "idgame", id);
			shadowOf(board).clickMenuItem(R.id.refresh_id);
			waitFor("ann's turn", () -> draw(v).texts.contains("Your turn"));
			// After i tiles laid beside the double, ann holds 6 - i tiles and always drops the
			// first of them.
			drop(v, 6 - i, 0, at[i][0], at[i][1]);
			int n = i + 2;
			// n counts the double plus the tiles laid so far. The new tile's middle must lie
			// within 1 pixel of the expected point; for i = 4, the tile dropped at x 232 must
			// centre at x 222.
			waitFor("tile " + n, () -> draw(v).board.size() == n && Frame.count(draw(v).board, at[n - 2][2] - 1, at[n - 2][1] - 1, at[n - 2][2] + 1, at[n - 2][1] + 1) == 1);
		}
		// Six lays after the double empty ann's hand, so the game ends with her as the winner.
		AlertDialog end = dialog("the game over question");
		assertEquals("You won!", shadowOf(end).getTitle());
		assertEquals("Would you like a re-match?", shadowOf(end).getMessage());
		// Accepting the rematch must give bob an invitation, and the old game's statusCode on the
		// server must read 4.
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("bob's invitation", () -> inviteFor("bob") != 0);
		assertEquals("4", postAs("bob", "/bone/get", "idgame", id).get("statusCode"));
	}

	@Test
	public void tableShowsTheStateItIsGiven() throws Exception {
		int id = game("cy", "di", ROUND);
		// After MOVES, cy holds 2-4 and di holds 3-3. That leaves 12 tiles on the board, and the
		// 14 undealt tiles of the 28 stay in the boneyard.
		moves("cy", "di", id);
		Frame f = draw(view(table(list("cy"), id)));
		// Texts come in drawing order: each name with its score, then the turn line and the
		// boneyard size.
		assertEquals(Arrays.asList("cy", "0", "di", "0", "Your turn", "14 tiles remain"), f.texts);
		assertEquals("2-4", f.hand());
		assertEquals(1, Frame.count(f.images, 0, 27, 215, 70)); // di's one tile, face down
		// arms: west 3 tiles, north 2, south 2, east 4 (the last cut at the edge)
		assertEquals(3, Frame.count(f.board, 0, 164, 149.5f, 205));
		assertEquals(4, Frame.count(f.board, 170.5f, 164, 320, 205));
		assertEquals(2, Frame.count(f.board, 149.5f, 54, 170.5f, 164));
		assertEquals(2, Frame.count(f.board, 149.5f, 205, 170.5f, 315));
		// open values: west 2, east 4 on a double, north 6 on a double, south 3
		assertEquals(2, Frame.count(f.dots, 219, 56, 252, 99));
		// A double at an open end shows both halves, so the 4-4 end counts 8 pips and the 6-6 end
		// counts 12.
		assertEquals(8, Frame.count(f.dots, 252, 56, 285, 99));
		assertEquals(12, Frame.count(f.dots, 219, 30, 285, 56));
		assertEquals(3, Frame.count(f.dots, 219, 99, 285, 128));
		assertTrue(f.rects.contains(new RectF(0, 398, 99, 414))); // cy's line marks the turn
	}

	@Test
	public void roundOverOffersNextOrScores() throws Exception {
		int id = game("ed", "fi", ROUND);
		moves("ed", "fi", id);
		Activity board = table(list("ed"), id);
		View v = view(board);
		// ed's last tile, 2-4, is laid west at x 26, which ends the round.
		drop(v, 1, 0, 26, 184.5f);
		AlertDialog over = dialog("the round's end");
		assertEquals("Round is over", shadowOf(over).getTitle());
		// The 6 points are the pips left in fi's hand, the 3-3.
		assertEquals("ed played all tiles. ed wins the round and 6 points.", shadowOf(over).getMessage());
		// awayAndBack must leave the end-of-round dialog showing.
		awayAndBack(board);
		assertTrue(over.isShowing());
		// ROUND is dealt again and fi resumes first, so when ed presses next, ed's hand is the
		// deal's first seven and the board is empty.
		server.setNextDeal(Arrays.asList(tiles(ROUND)));
		postAs("fi", "/muggin/resume", "idgame", id);
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the next round", () -> draw(v).hand().equals("0-0 0-1 0-2 1-1 2-3 1-2 2-4") && draw(v).board.isEmpty());
		// ed's 6 points from the first round now appear among the drawn texts.
		assertTrue(draw(v).texts.contains("6"));
		moves("ed", "fi", id);
		// The second round is ended over HTTP. The refresh then brings up the table's end dialog,
		// whose negative button opens the scores with the Bones score URL and this game's id.
		postAs("ed", "/bone/play", "idgame", id, "idtile", tile(2, 4), "side", 3);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		dialog("the second round's end").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent score = nextStarted(board);
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(Util.URL_BCORE_GET, score.getStringExtra("url"));
		assertEquals(String.valueOf(id), score.getStringExtra("idgame"));
	}

	@Test
	public void aFailedRoundEndShowsWhyAndTheTableStillRefreshes() throws Exception {
		int id = game("oli", "pat", ROUND);
		moves("oli", "pat", id);
		postAs("oli", "/bone/play", "idgame", id, "idtile", tile(2, 4), "side", 3);
		Activity list = list("oli");
		waitFor("the game's row", () -> row(list, id) != null);
		row(list, id).performClick();
		// The table is built while offline from the intent the list started, so its first load
		// fails and shows a toast.
		Intent open = nextStarted(list);
		offline();
		Activity board = Robolectric.buildActivity(BoardActivity.class, open).setup().get();
		waitFor("the error", () -> toast() != null);
		online();
		// Both players resume while the table still shows the failed state. A refresh alone must
		// then bring in the new round's hand.
		server.setNextDeal(Arrays.asList(tiles(ROUND)));
		postAs("oli", "/muggin/resume", "idgame", id); // from another device
		postAs("pat", "/muggin/resume", "idgame", id);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		waitFor("the next round", () -> draw(view(board)).hand().equals("0-0 0-1 0-2 1-1 2-3 1-2 2-4"));
	}

	@Test
	public void noFittingTileDrawsFromTheBoneyard() throws Exception {
		// gus holds no double, so he has nothing to open with and the draw button opens. One draw
		// leaves 8 tiles in hand and 28 - 14 - 1 = 13 in the boneyard.
		int id = game("gus", "hal", 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 2, 3, 2, 4, 2, 5);
		Activity board = table(list("gus"), id);
		View draw = board.findViewById(R.id.button_draw);
		waitFor("the boneyard to open", draw::isEnabled);
		draw.performClick();
		waitFor("the drawn tile", () -> draw(view(board)).hand.size() == 8);
		assertTrue(draw(view(board)).texts.contains("13 tiles remain"));
	}

	@Test
	public void organizeKeepsTheOrderOverAReload() throws Exception {
		int id = game("ida", "jon", ROUND);
		Activity list = list("ida");
		Activity board = table(list, id);
		View v = view(board);
		frame(v);
		board.findViewById(R.id.button_organize).performClick();
		// x 93 falls on the second of seven hand slots, whose centre is 92, so it picks 0-1.
		// Moving it right and rotating it turns it into 1-0, one place further along.
		touch(v, MotionEvent.ACTION_DOWN, 93, 343.5f); // 0-1
		board.findViewById(R.id.button_organize_right).performClick();
		board.findViewById(R.id.button_organize_rotate).performClick();
		assertEquals("0-0 0-2 1-0 1-1 2-3 1-2 2-4", draw(v).hand());
		// A second table opened for the same game must read back the organized order.
		View again = view(table(list, id));
		assertEquals("0-0 0-2 1-0 1-1 2-3 1-2 2-4", draw(again).hand());
		// Dropping the first tile, 0-0, must remove only that tile and keep the rest in organized
		// order.
		drop(again, 7, 0, 160, 184.5f);
		waitFor("the hand without 0-0", () -> draw(again).hand().equals("0-2 1-0 1-1 2-3 1-2 2-4"));
	}

	@Test
	public void theNextRoundsHandKeepsItsOrderOverAReload() throws Exception {
		int id = game("quin", "rae", ROUND);
		moves("quin", "rae", id);
		Activity list = list("rae");
		// The table is opened once mid-round, so a hand from the old round has already been shown
		// before the new deal arrives.
		table(list, id); // rae holds 3-3 only
		postAs("quin", "/bone/play", "idgame", id, "idtile", tile(2, 4), "side", 3);
		// rae receives the second seven of this deal, and both reopened tables must show them in
		// dealt order.
		server.setNextDeal(Arrays.asList(tiles(0, 5, 0, 6, 5, 5, 6, 6, 4, 5, 4, 4, 3, 3, 0, 0, 0, 1, 0, 2, 1, 1, 2, 3, 1, 2, 2, 4)));
		postAs("quin", "/muggin/resume", "idgame", id);
		postAs("rae", "/muggin/resume", "idgame", id);
		assertEquals("0-0 0-1 0-2 1-1 2-3 1-2 2-4", draw(view(table(list, id))).hand());
		assertEquals("0-0 0-1 0-2 1-1 2-3 1-2 2-4", draw(view(table(list, id))).hand());
	}

	@Test
	public void resignLosesTheGame() throws Exception {
		int id = game("kai", "lou", ROUND);
		Activity board = table(list("kai"), id);
		View resign = board.findViewById(R.id.button_resign);
		// Resign opens only on kai's turn, so the test waits for the button to be enabled.
		waitFor("resign to open on kai's turn", resign::isEnabled);
		resign.performClick();
		AlertDialog sure = dialog("the question");
		assertEquals("Are you sure you want resign?", shadowOf(sure).getMessage());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog end = dialog("the game over question");
		assertEquals("You lost!", shadowOf(end).getTitle());
		end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining the rematch must end with final_msg at 1 on the server. quiet lets the HTTP
		// call run inside the wait's lambda.
		waitFor("the answer", () -> Long.valueOf(1).equals(quiet(() -> postAs("kai", "/bone/get", "idgame", id)).get("final_msg")));
		assertEquals(1L, postAs("lou", "/bone/get", "idgame", id).get("win"));
		assertEquals(0, inviteFor("lou"));
	}

	@Test
	public void menuShowsDuelStatisticsScoresAndRefreshes() throws Exception {
		register("max", "ned");
		// Three fresh games, each resigned at once by the listed loser, give max 2 wins out of 3.
		// That shows as 66%, with the fraction dropped.
		for (String loser : new String[] {"ned", "max", "ned"}) postAs(loser, "/muggin/resign", "idgame", pair("max", "ned"));
		int id = game("max", "ned", ROUND);
		Activity board = table(list("max"), id);
		shadowOf(board).clickMenuItem(R.id.duel_id);
		AlertDialog stats = dialog("the statistics");
		assertEquals("Statistics", shadowOf(stats).getTitle());
		assertEquals("Game played: 3\n\nGames won: 2\nWin percentage: 66%", shadowOf(stats).getMessage());
		stats.dismiss();
		shadowOf(board).clickMenuItem(R.id.score_id);
		Intent score = nextStarted(board);
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(Util.URL_BCORE_GET, score.getStringExtra("url"));
		// max lays 0-0 and ned resigns, so the fourth game makes it 3 wins out of 4, which is 75%.
		postAs("max", "/bone/play", "idgame", id, "idtile", tile(0, 0), "side", 1);
		postAs("ned", "/muggin/resign", "idgame", id);
		shadowOf(board).clickMenuItem(R.id.refresh_id);
		waitFor("the double", () -> draw(view(board)).board.size() == 1);
		dialog("the game over question").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(board).clickMenuItem(R.id.duel_id);
		assertEquals("Game played: 4\n\nGames won: 3\nWin percentage: 75%", shadowOf(dialog("the new statistics")).getMessage());
	}
}
