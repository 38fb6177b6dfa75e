/*
 * Changes the tile size and colour mode on the settings screen, then builds a Cuban table from an
 * intent and draws it onto a bitmap-backed canvas. The asserts then read what that drawing used.
 * Two registered players in a joined game give the table an opponent name to draw.
 */
package com.telvodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.telvodex.casino.EditPreferences;
import com.telvodex.casino.domino.BoardActivity;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

public class SettingsTest extends AppTest {

	@SuppressWarnings("deprecation")
	@Test
	public void aChangedTileSizeAndColourModeAreWhatTheTableNextDrawsWith() throws Exception {
		register("hal", "ivy");
		loggedInAs("hal");
		Object idgame = postAs("hal", "/game", "suite", 6, "max_points", 100, "num_players", 2, "couple", 1).get("idgame");
		postAs("ivy", "/pulpa/join", "idgame", idgame, "seat", 2, "password", "");

		// The preferences are set through the screen's own Preference objects, which store them as
		// a user's choice would, before the table is built.
		EditPreferences settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
		((ListPreference) settings.findPreference("key_pref_size")).setValue("4");
		((CheckBoxPreference) settings.findPreference("key_pref_color")).setChecked(false);

		// The table gets the game id, the /tile/get answer as JSON text, and a chat count of 0 as
		// extras.
		Intent intent = new Intent(context(), BoardActivity.class).putExtra("idgame", String.valueOf(idgame))
				.putExtra("line", postAs("hal", "/tile/get", "idgame", idgame).toJSONString()).putExtra("chat", 0);
		View table = Robolectric.buildActivity(BoardActivity.class, intent).setup().get().findViewById(R.id.domv);
		Canvas canvas = new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888));
		table.draw(canvas);

		// extra large pips on the 320 pixel wide screen
		assertEquals(10f, Util.WALL_GAP, 0f);
		// The shadow keeps every drawText call. The first one that draws ivy decides the test:
		// with colour turned off, its paint must be black. If ivy is never drawn, the loop falls
		// through to the AssertionError.
		ShadowCanvas drawn = shadowOf(canvas);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			if ("ivy".equals(drawn.getDrawnTextEvent(i).text)) {
				// in colour the opponent's name is purple
				assertEquals(Color.BLACK, drawn.getDrawnTextEvent(i).paint.getColor());
				return;
			}
		}
		throw new AssertionError("the opponent's name is not drawn");
	}
}
