/*
 * Checks the Cuban games list against tables made through the server. It covers how each game's
 * state and details read, a table made with Create's dialog, joining a seat from Join and losing
 * one meanwhile, inviting a user found by name, and opening a game's board. states reads each
 * row's first text, so whole lists can be compared in row order.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.casino.domino.JoinActivity;
import com.telvodex.casino.domino.MainActivity;
import com.telvodex.casino.domino.SearchActivity;
import com.telvodex.domino.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GamesListTest extends CubanTest {

	static List<String> states(MainActivity main) {
		List<String> s = new ArrayList<>();
		ViewGroup games = rows(main, R.id.tableGames);
		for (int i = 0; i < games.getChildCount(); i++) {
			s.add(text(games, i, R.id.row_text1));
		}
		return s;
	}

	@Test
	public void listShowsTheServersGames() throws Exception {
		table(100, 1, "ann", "bob");
		// A four-seat double-nine team table that only ann has joined.
		postAs("ann", "/game", "suite", 9, "max_points", 150, "num_players", 4, "couple", 2);
		// TableTest.BLOCKED is dealt before each of the next two tables, and the 0-0 play ends its
		// round: at 100 max points the list shows Round over, and at 10 the whole game is over.
		deal(TableTest.BLOCKED);
		move("ann", table(100, 1, "ann", "bob"), "00", 1);
		deal(TableTest.BLOCKED);
		move("bob", table(10, 1, "bob", "ann"), "00", 1);
		// bob creates the last table, so ann waits for her turn there.
		int last = table(100, 1, "bob", "ann");
		MainActivity main = list("ann");
		// Rows come in the order the tables were made.
		assertEquals(Arrays.asList("Your turn", "Waiting for players", "Round over", "Finished: you lost",
				"Waiting for your turn"), states(main));
		ViewGroup games = rows(main, R.id.tableGames);
		// Row 1, the four-seat table, lists the seats taken, the suite and team play.
		assertEquals("1/4 players   Double-9   In-Teams", text(games, 1, R.id.row_text2));
		// row_count holds the game id and the opponent's name.
		assertEquals("Game " + last + "  bob", text(games, 4, R.id.row_count));
	}

	@Test
	public void createdTableIsListedAndOfferedInJoin() throws Exception {
		register("cat", "dov");
		MainActivity main = list("cat");
		main.findViewById(R.id.button_create).performClick();
		shadowOf(dialog()).clickOnItem(0);
		AlertDialog create = dialogWith(R.id.createButton);
		((Spinner) create.findViewById(R.id.suiteSpinner)).setSelection(1);
		((Spinner) create.findViewById(R.id.maxPointSpinner)).setSelection(2);
		((Spinner) create.findViewById(R.id.numPlayerSpinner)).setSelection(2);
		((CheckBox) create.findViewById(R.id.coupleCheck)).setChecked(true);
		create.findViewById(R.id.createButton).performClick();
		waitFor("the new table", () -> states(main).equals(Arrays.asList("Waiting for players")));
		assertEquals("1/4 players   Double-9   In-Teams", text(rows(main, R.id.tableGames), 0, R.id.row_text2));
		assertEquals("200", text(rows(main, R.id.tableGames), 0, R.id.row_text5));
		// dov's Join screen offers the same table with one of its four seats taken.
		assertTrue(offers(join("dov")).contains("[1/4] Double-9\nMax Points: 200\nIn-Teams"));
	}

	@Test
	public void joiningASeatListsTheGame() throws Exception {
		register("eli", "fox");
		Object g = postAs("eli", "/game", "suite", 6, "max_points", 100, "num_players", 2, "couple", 1).get("idgame");
		MainActivity main = list("fox");
		JoinActivity join = start(main, R.id.button_join, JoinActivity.class);
		// seatButton3 is tapped on the dialog for eli's two-seat table, and Join's result is
		// handed back to the list.
		seats(join, g).findViewById(R.id.seatButton3).performClick();
		back(main, join);
		waitFor("the joined game", () -> states(main).equals(Arrays.asList("Waiting for your turn")));
	}

	@Test
	public void aSeatTakenMeanwhileAlertsAndJoinStaysOpen() throws Exception {
		register("gus", "hal", "ivy");
		Object g = postAs("gus", "/game", "suite", 6, "max_points", 100, "num_players", 2, "couple", 1).get("idgame");
		JoinActivity join = join("hal");
		View seat = seats(join, g).findViewById(R.id.seatButton3);
		// ivy takes the free seat after the dialog opened but before hal's tap.
		postAs("ivy", "/pulpa/join", "idgame", g, "seat", 2, "password", "");
		seat.performClick();
		waitFor("the alert", () -> "That seat is taken".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		assertFalse(join.isFinishing());
		// Once refused, the tapped seat button is hidden and Join stays open for another choice.
		assertEquals(View.INVISIBLE, seat.getVisibility());
	}

	@Test
	public void invitingAUserFoundByNameMakesTheGameTheirsToo() throws Exception {
		register("jon", "kim");
		MainActivity main = list("jon");
		SearchActivity search = search(main);
		((EditText) search.findViewById(R.id.searchText)).setText("ki");
		search.findViewById(R.id.searchButton).performClick();
		// kim's row follows child 0, which is why child 1's button is tapped.
		waitFor("kim", () -> rows(search, R.id.tableSearch).getChildCount() == 2);
		rows(search, R.id.tableSearch).getChildAt(1).findViewById(R.id.row_join_button).performClick();
		back(main, search);
		waitFor("the new table", () -> states(main).equals(Arrays.asList("Waiting for players")));

		MainActivity kims = list("kim");
		// kim's list shows jon's invitation as a dialog, and accepting it adds the game to kim's
		// list.
		waitFor("the invitation", () -> "jon has invited you to play".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the game", () -> states(kims).equals(Arrays.asList("Waiting for your turn")));
	}

	@Test
	public void tappingAGameOpensItsTable() throws Exception {
		// Fourteen tiles for two seats: lee, in seat 1, gets the first seven and max the next
		// seven.
		deal("12 23 44 05 56 55 66 14 03 00 11 13 22 33");
		int g = table(100, 1, "lee", "max");
		BoardActivity board = open("lee");
		// The board gets the game id as a string extra.
		assertEquals(String.valueOf(g), board.getIntent().getStringExtra("idgame"));
		// The hand is read from the pips drawn, so 12 appears as 1-2, in the order the tiles were
		// dealt.
		assertEquals("1-2 2-3 4-4 0-5 5-6 5-5 6-6", new Shown(view(board)).hand());
	}
}
