/*
 * Drives the Bones chat screen end to end. A game is made through the server, and the table's or
 * list's chat buttons start ChatActivity. Messages typed there are checked both on screen and
 * through the other player's /bhat/get reply. Each test builds ChatActivity by hand from the
 * intent the board or list last started, so every started intent has to be taken with nextStarted
 * right after its tap, in the order the taps happen.
 */
package com.telvodex.bones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvodex.casino.ChatActivity;
import com.telvodex.casino.EditPreferences;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends BonesTest {

	/** The messages a chat screen shows, as "user: text". */
	static String messages(Activity chat) {
		ViewGroup table = chat.findViewById(R.id.tableChat);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			String line = String.valueOf(((TextView) table.getChildAt(i)).getText());
			// Keeps the name before the first space and the text from the colon of "): " onward,
			// so a row "ben X): hi amy" becomes "ben: hi amy"; rows are joined by "|".
			s.append(i == 0 ? "" : "|").append(line.substring(0, line.indexOf(' '))).append(line.substring(line.indexOf("): ") + 1));
		}
		return s.toString();
	}

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_text)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	static String heardBy(String user, int id) throws Exception {
		// Asks the server, as the given user, for the game's chat and flattens the result array to
		// a string, so a test can search it for a message's text.
		return String.valueOf(((JSONArray) postAs(user, "/bhat/get", "idgame", id).get("result")));
	}

	@Test
	public void chatFromTheTableAndItsSettingsButton() throws Exception {
		int id = game("amy", "ben", ROUND);
		postAs("ben", "/bhat/add", "idgame", id, "text", "hi amy");
		Activity board = table(list("amy"), id);
		// Settings starts the preferences screen; that intent is taken off the queue here so the
		// next nextStarted returns the chat's intent.
		board.findViewById(R.id.button_settings).performClick();
		assertEquals(EditPreferences.class.getName(), nextStarted(board).getComponent().getClassName());
		// The unread-message button is visible because ben wrote first, and it hides once tapped.
		View fresh = board.findViewById(R.id.button_chat_text);
		assertEquals(View.VISIBLE, fresh.getVisibility());
		fresh.performClick();
		assertEquals(View.GONE, fresh.getVisibility());
		Intent intent = nextStarted(board);
		assertEquals(Util.URL_BHAT_ADD, intent.getStringExtra("url_add"));
		assertEquals(R.drawable.bones_banner_simple, intent.getIntExtra("chat_view", 0));
		// The chat is built from the board's own intent, so it carries the Bones add URL and
		// banner checked just above.
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		waitFor("ben's message", () -> messages(chat).equals("ben: hi amy"));
		send(chat, "hi ben");
		waitFor("amy's message", () -> messages(chat).equals("ben: hi amy|amy: hi ben"));
		assertTrue(heardBy("ben", id).contains("hi ben"));
		// An empty message is refused with a toast and leaves the shown messages as they were.
		send(chat, "");
		waitFor("the refusal", () -> "Error file fetching data: Empty message".equals(toast()));
		assertEquals("ben: hi amy|amy: hi ben", messages(chat));
		// The plain chat button starts the chat screen too.
		board.findViewById(R.id.button_chat).performClick();
		assertEquals(ChatActivity.class.getName(), nextStarted(board).getComponent().getClassName());
	}

	@Test
	public void chatFromAFinishedGamesMenu() throws Exception {
		register("cat", "dan");
		int id = pair("cat", "dan");
		postAs("dan", "/muggin/resign", "idgame", id);
		Activity list = list("cat");
		waitFor("the finished game", () -> row(list, id) != null);
		row(list, id).performLongClick();
		// Item 1 of a finished game's long-press menu opens its chat.
		shadowOf(dialog("the game's menu")).clickOnItem(1);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(list)).setup().get();
		send(chat, "good game");
		waitFor("cat's message", () -> messages(chat).equals("cat: good game"));
		assertTrue(heardBy("dan", id).contains("good game"));
	}
}
