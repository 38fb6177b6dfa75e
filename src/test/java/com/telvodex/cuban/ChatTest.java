/*
 * Checks the Cuban table's chat. A message sent from one player's chat shows there, and an empty
 * one is refused with a toast. The other player's table then offers the unread-message button, and
 * the chat it opens shows the same message.
 */
package com.telvodex.cuban;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvodex.casino.ChatActivity;
import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.domino.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends CubanTest {

	/** The chat opened by a table's button, once its messages are loaded. */
	static ChatActivity chat(BoardActivity board, int button) {
		ChatActivity chat = start(board, button, ChatActivity.class);
		// Relies on the chat showing a dialog while it loads; dialog() returns the latest one.
		waitFor("the messages", () -> !dialog().isShowing());
		return chat;
	}

	static String messages(Activity chat) {
		ViewGroup t = rows(chat, R.id.tableChat);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < t.getChildCount(); i++) {
			String m = ((TextView) t.getChildAt(i)).getText().toString();
			// Takes the name before the first space and the text from the colon of "):" onward,
			// ending each message with a newline, so ann's message reads "ann: hello bob\n".
			s.append(m.substring(0, m.indexOf(' '))).append(m.substring(m.indexOf("):") + 1)).append('\n');
		}
		return s.toString();
	}

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_text)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void aMessageFromTheTableShowsForTheOtherPlayerAndAnEmptyOneIsRefused() throws Exception {
		table(100, 1, "ann", "bob");
		ChatActivity chat = chat(open("ann"), R.id.button_chat);
		send(chat, "hello bob");
		waitFor("the message", () -> messages(chat).equals("ann: hello bob\n"));
		send(chat, "");
		// An empty message is refused with a toast once the request's dialog closes, and nothing
		// is added.
		waitFor("the refusal", () -> !dialog().isShowing());
		assertEquals("Error file fetching data: Empty message", ShadowToast.getTextOfLatestToast());
		assertEquals("ann: hello bob\n", messages(chat));

		BoardActivity bobs = open("bob");
		// bob's table shows the unread-message button, and the chat it opens holds ann's message.
		assertEquals(View.VISIBLE, bobs.findViewById(R.id.button_chat_text).getVisibility());
		assertEquals("ann: hello bob\n", messages(chat(bobs, R.id.button_chat_text)));
	}
}
