package com.telvodex.casino;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvodex.common.BlueTask;
import com.telvodex.common.ITask;
import com.telvodex.common.MyJson;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import java.io.UnsupportedEncodingException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The chat of one game: loads its messages from url_get and posts new ones to url_add.
 */
public class ChatActivity extends Activity {
	private String idgame;
	private String urlAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		idgame = extras.getString("idgame");
		urlAdd = extras.getString("url_add");
		((ImageView) findViewById(R.id.chat_view)).setImageResource(extras.getInt("chat_view"));
		findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText text = (EditText) findViewById(R.id.chat_text);
				send(urlAdd, text.getText().toString());
			}
		});
		send(extras.getString("url_get"), null);
	}

	/**
	 * Posts to url with the game's id, and the text when there is one, then shows the reply's list.
	 */
	private void send(String url, String text) {
		try {
			String data = Util.getLine(PreferenceManager.getDefaultSharedPreferences(this), "idgame", idgame);
			if (text != null) {
				data += "&" + Util.getLine("text", text);
			}
			new BlueTask(this, url, data).run(new ITask() {
				public void taskToDo(MyJson json) {
					((EditText) findViewById(R.id.chat_text)).setText("");
					fill(json.getArray("result"));
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}

	private void fill(JSONArray array) {
		TableLayout table = (TableLayout) findViewById(R.id.tableChat);
		table.removeAllViews();
		for (int i = 0; array != null && i < array.size(); i++) {
			MyJson msg = new MyJson((JSONObject) array.get(i));
			TextView text = new TextView(this);
			text.setText(msg.getString("username") + " (" + msg.getString("datecreated") + "): " + msg.getString("text"));
			table.addView(text);
		}
		final ScrollView scroll = (ScrollView) findViewById(R.id.scroll_control);
		scroll.post(new Runnable() {
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
