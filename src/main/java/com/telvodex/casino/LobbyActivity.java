package com.telvodex.casino;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.c2dm.C2DMessaging;
import com.telvodex.common.BlueTask;
import com.telvodex.common.ITask;
import com.telvodex.common.MyJson;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import java.io.UnsupportedEncodingException;

/**
 * The launcher: logs in or registers, keeps the credentials every request sends, then lets the
 * user pick a game.
 */
public class LobbyActivity extends Activity {
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPrefs.edit().putBoolean(Util.QUIT, false).commit();

		String username = mPrefs.getString("username", "");
		String userpass = mPrefs.getString("userpass", "");
		if (username.length() > 0 && userpass.length() > 0) {
			Util.username = username;
			Util.userpass = userpass;
			showLobby();
		} else {
			setContentView(R.layout.login);
			findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login(Util.URL_SASUKE_LOGIN);
				}
			});
			findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login(Util.URL_SASUKE_REGIST);
				}
			});
		}
	}

	private void login(String url) {
		final String username = ((EditText) findViewById(R.id.usernameEditText)).getText().toString();
		final String userpass = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
		try {
			String data = Util.getLine("username", username) + "&" + Util.getLine("userpass", userpass);
			new BlueTask(this, url, data).run(new ITask() {
				public void taskToDo(MyJson json) {
					mPrefs.edit().putString("username", username).putString("userpass", userpass).commit();
					Util.username = username;
					Util.userpass = userpass;
					showLobby();
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}

	private void showLobby() {
		setContentView(R.layout.lobby);
		// The push service answers with the id that C2DMReceiver sends to the server and keeps.
		if (mPrefs.getString("deviceRegistrationID1", null) == null) {
			C2DMessaging.register(this, Util.SENDER_ID);
		}
		findViewById(R.id.button_cuban).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(LobbyActivity.this, com.telvodex.casino.domino.MainActivity.class),
						Util.MAIN_CUBAN_RESULT);
			}
		});
		findViewById(R.id.button_bone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(LobbyActivity.this, com.telvodex.casino.bone.MainActivity.class),
						Util.MAIN_CUBAN_RESULT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The games list's Quit closes the lobby too.
		if (resultCode == Util.RESULT_QUIT) {
			finish();
		}
	}
}
