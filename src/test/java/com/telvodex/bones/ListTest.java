/*
 * Checks the Bones games list against games made and ended through the server. It covers the
 * section headers and rows, sending an invitation and accepting one, searching for a random
 * opponent twice, the rules and how-to dialogs, the options menu's refresh, settings and quit, and
 * the long-press menu of a finished game. rows and text turn what the screen shows into strings,
 * so whole screens can be compared at once.
 */
package com.telvodex.bones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvodex.casino.EditPreferences;
import com.telvodex.casino.ScoreActivity;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListTest extends BonesTest {

	/** The list's rows: headers, the opponent line of each game, "-" for a rule or the last row. */
	static String rows(Activity list) {
		ViewGroup table = list.findViewById(R.id.tableGames);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Headers are bare TextViews and game rows carry row_count; any other child, such as a
			// rule between sections, prints "-".
			TextView t = row instanceof TextView ? (TextView) row : row.findViewById(R.id.row_count);
			s.append(i == 0 ? "" : "|").append(t == null ? "-" : t.getText());
		}
		return s.toString();
	}

	@Test
	public void listShowsYourTurnWaitingAndFinishedGames() throws Exception {
		register("pia", "quin", "rex", "sol", "tom");
		pair("pia", "quin");
		pair("rex", "pia");
		postAs("sol", "/muggin/resign", "idgame", pair("pia", "sol"));
		postAs("pia", "/muggin/resign", "idgame", pair("pia", "tom"));
		// The expected rows put the game pia made under Your turn and the one rex made under Their
		// turn. Both resigned games sit under Game over, each won by the player who did not
		// resign.
		assertEquals("Your turn|quin|Their turn|rex|Game over|You beat sol|-|tom beat you|-", rows(list("pia")));
	}

	@Test
	public void anInvitationAndARandomOpponent() throws Exception {
		register("uma", "vic", "wes");
		Activity list = list("uma");
		list.findViewById(R.id.button_create).performClick();
		shadowOf(dialog("the choice")).clickOnItem(0);
		// Item 0 of Create's choice opens the search screen; SearchTest's helpers run the search
		// and the invitation, which closes that screen.
		Activity search = SearchTest.search(nextStarted(list), "vic");
		waitFor("vic found", () -> SearchTest.names(search).startsWith("vic"));
		SearchTest.invite(search, "vic");
		// A second invitation, from wes, is sent through the server and shows as a dialog once the
		// list is refreshed.
		postAs("wes", "/muggin/invite", "idplayer", idOf("wes", "uma"));
		shadowOf(list).clickMenuItem(R.id.refresh_id);
		AlertDialog invite = dialog("the invitation");
		assertEquals("wes has invited you to play. Do you accept?", shadowOf(invite).getMessage());
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting wes's invitation adds a game row; the pending invitation to vic adds none.
		waitFor("wes's game, no search for vic", () -> rows(list).equals("Their turn|wes|-"));
		// The first random-opponent request adds a Searching row. The second leaves the rows
		// unchanged and raises an Oops dialog instead.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.button_create).performClick();
			shadowOf(dialog("the choice")).clickOnItem(1);
			waitFor("the searching row", () -> rows(list).equals("Your turn|Searching for opponent|Their turn|wes|-"));
		}
		assertEquals("Oops", shadowOf(dialog("the second search")).getTitle());
		// vic accepts uma's invitation through the server, and vic's games then list uma as the
		// opponent.
		postAs("vic", "/muggin/respond", "inviteid", inviteFor("vic"), "response", 1);
		assertEquals("uma", ((JSONObject) ((JSONArray) postAs("vic", "/muggin/get").get("result")).get(0)).get("opponentusername"));
		postAs("vic", "/muggin/add");
		shadowOf(list).clickMenuItem(R.id.refresh_id);
		// After the refresh the searching row is gone and vic appears in two games under Your
		// turn.
		waitFor("vic's games", () -> rows(list).equals("Your turn|vic|-|vic|Their turn|wes|-"));
	}

	@Test
	public void rulesAndHowTo() throws Exception {
		register("abe");
		Activity list = list("abe");
		list.findViewById(R.id.button_instruction).performClick();
		AlertDialog rules = dialog("the rules");
		assertEquals("Rules", shadowOf(rules).getTitle());
		// The rules dialog shows the app's bone_rules string as the first child of its own view.
		assertEquals(list.getString(R.string.bone_rules), text(rules));
		rules.dismiss();
		list.findViewById(R.id.button_howto).performClick();
		assertTrue(text(dialog("how to")).startsWith("On your turn, drag a tile"));
	}

	/** The text a dialog's own view shows. */
	static String text(AlertDialog d) {
		// Expects the dialog to have its own view whose first child is a TextView.
		return String.valueOf(((TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getText());
	}

	@Test
	public void menuRefreshesOpensSettingsAndQuits() throws Exception {
		register("bea", "cal");
		Activity list = list("bea");
		pair("bea", "cal");
		shadowOf(list).clickMenuItem(R.id.refresh_id);
		waitFor("the new game", () -> rows(list).equals("Your turn|cal|-"));
		shadowOf(list).clickMenuItem(R.id.preference_id);
		assertEquals(EditPreferences.class.getName(), nextStarted(list).getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.quit_id);
		AlertDialog quit = dialog("the quit question");
		((CheckBox) quit.findViewById(R.id.cb_quit)).setChecked(true);
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the list to close", list::isFinishing);
		// The closed list reports result code 1.
		assertEquals(1, shadowOf(list).getResultCode());
		Activity again = list("bea");
		shadowOf(again).clickMenuItem(R.id.quit_id);
		assertTrue(again.isFinishing());
		// No new dialog was shown: the latest one is still the first quit question.
		assertEquals(quit, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void finishedGameMenuScoresRematchesAndDeletes() throws Exception {
		register("dee", "eli");
		int id = pair("dee", "eli");
		postAs("eli", "/muggin/resign", "idgame", id);
		Activity list = list("dee");
		waitFor("the finished game", () -> row(list, id) != null);
		// A long press on a finished game's row opens its menu, titled with the opponent's name.
		row(list, id).performLongClick();
		AlertDialog menu = dialog("the game's menu");
		assertEquals("Bones with eli", shadowOf(menu).getTitle());
		// Item 0 starts the score screen with the Bones score URL and the game id as a string.
		shadowOf(menu).clickOnItem(0);
		Intent score = nextStarted(list);
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(Util.URL_BCORE_GET, score.getStringExtra("url"));
		assertEquals(String.valueOf(id), score.getStringExtra("idgame"));
		row(list, id).performLongClick();
		// Item 2 sends eli a new invitation, which is checked through the server.
		shadowOf(dialog("the game's menu")).clickOnItem(2);
		waitFor("eli's invitation", () -> inviteFor("eli") != 0);
		row(list, id).performLongClick();
		// Item 3 removes the game from the list.
		shadowOf(dialog("the game's menu")).clickOnItem(3);
		waitFor("the game gone", () -> row(list, id) == null);
	}
}
