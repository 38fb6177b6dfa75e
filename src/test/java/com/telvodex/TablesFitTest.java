/*
 * Opens a four-player Cuban table and a two-player Bones table, each with a chat message posted,
 * and checks both layouts against the display metrics of the default screen.
 */
package com.telvodex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.telvodex.bones.BonesTest;
import com.telvodex.common.ResolutionMgr;
import com.telvodex.cuban.CubanTest;
import com.telvodex.domino.R;

import org.junit.Test;

/** Both tables on the host's default screen: the whole button row and every score row in view. */
public class TablesFitTest extends AppTest {

	private static void fits(Activity table, int players) {
		int width = table.getResources().getDisplayMetrics().widthPixels;
		int height = table.getResources().getDisplayMetrics().heightPixels;
		ViewGroup row = (ViewGroup) table.findViewById(R.id.button_chat).getParent();
		int shown = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			View b = row.getChildAt(i);
			// The progress bar and hidden buttons are left out, so the count of five covers only
			// buttons a user can tap.
			if (b instanceof ProgressBar || b.getVisibility() != View.VISIBLE) {
				continue;
			}
			int[] at = new int[2];
			b.getLocationOnScreen(at);
			assertTrue(b + " at its full size", b.getWidth() > 0 && b.getWidth() >= b.getBackground().getIntrinsicWidth());
			// A button passes only when its width reaches its background's natural width and all
			// four edges lie within the display's width and height.
			assertTrue(b + " on the screen", at[0] >= 0 && at[1] >= 0 && at[0] + b.getWidth() <= width && at[1] + b.getHeight() <= height);
			shown++;
		}
		assertTrue("chat, new message, settings, resign, organize", shown >= 5);
		View view = table.findViewById(R.id.domv);
		ResolutionMgr res = new ResolutionMgr();
		res.setWidth(view.getWidth());
		// ResolutionMgr is given the table view's width. The view must then be taller than
		// getScoreBoard() plus players - 1 times getScoreHeight(), which is three row heights for
		// the four-player table.
		assertTrue("the last score row in view", view.getHeight() > res.getScoreBoard() + (players - 1) * res.getScoreHeight());
	}

	@Test
	public void everyButtonAndScoreRowOfBothTablesIsOnTheScreen() throws Exception {
		int cuban = CubanTest.table(100, 1, "ann", "bob", "cid", "dan");
		postAs("bob", "/chat/add", "idgame", cuban, "text", "hi");
		fits(CubanTest.open("ann"), 4);

		register("eve", "fay");
		int bones = BonesTest.pair("eve", "fay");
		postAs("fay", "/bhat/add", "idgame", bones, "text", "hi");
		fits(BonesTest.table(BonesTest.list("eve"), bones), 2);
	}
}
