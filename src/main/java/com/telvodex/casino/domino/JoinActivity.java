/*
 * Lists open domino games from the server in a table, runs a pre-join check on the chosen game,
 * shows a seating dialog and posts a seat request, then hands the outcome back to the calling
 * activity. Each step runs as a separate AsyncTask: list loading starts in onCreate, a row's join
 * button starts the pre-join task, its success opens the dialog through showDialog and loadUI, and
 * a seat button calls takeSeat. The fields idgame, password and num_players carry state from one
 * step to the next. The progress dialog pd is shared by all three tasks.
 */
package com.telvodex.casino.domino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvodex.common.HttpRequest;
import com.telvodex.common.MyJson;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JoinActivity extends Activity {
	
	/**
	 * Every task's onPreExecute replaces this, and each finishing path dismisses it directly,
	 * through alert, or through showDialog.
	 */
	protected ProgressDialog pd;
	/**
	 * Seating dialog built by showDialog, kept so takeSeat can dismiss it before the join request
	 * starts.
	 */
	private AlertDialog dialog;
	/**
	 * Set when a row's join button is clicked and read by both the pre-join and join requests; the
	 * click always sets password to an empty string.
	 */
	private String idgame;
	private String password;
	/**
	 * Seat buttons found in loadUI and hidden again in takeSeat when the server refuses that seat.
	 */
	private ImageButton mJoinLeftButton;
	private ImageButton mJoinRightButton;
	private ImageButton mJoinTopButton;
	/**
	 * Player count from the pre-join reply; it selects the seat layout in loadUI and which button
	 * takeSeat hides.
	 */
	private int num_players;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prejoin);
		
		// The request and parsing run in the background; only onPostExecute touches views, on the
		// UI thread.
		AsyncTask<Void, Void, MyJson> gameLoader = new AsyncTask<Void, Void, MyJson>() {

			@Override
			protected MyJson doInBackground(Void... params) {
				MyJson json = null;
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JoinActivity.this);
					String username = prefs.getString("username", "");
					String userpass = prefs.getString("userpass", "");
					String data = Util.getLine("username", username );
					data += "&" + Util.getLine("userpass", userpass );
					
					// Credentials come from default preferences and are empty strings when unset;
					// any failure in sending, parsing or casting leaves json null, so no rows are
					// added and no message is shown.
					String line = HttpRequest.send(Util.URL_GAME_GET, data);
					JSONParser parser = new JSONParser();
					JSONObject jsonGame = (JSONObject) parser.parse(line);
					json = new MyJson(jsonGame);
				} catch (Exception e) {
					// leave json null
				}
				
				return json;
			}

			@Override
			protected void onPostExecute(MyJson json) {
				if (json != null) {
					// Only the "result" array drives the table; without it nothing is added, but
					// the progress dialog is still dismissed below.
					JSONArray array = json.getArray("result");
					if (array != null) {
						TableLayout table = (TableLayout)findViewById(R.id.tableJoin);
						LayoutInflater inflater = getLayoutInflater();
						int total = array.size();
						
						// An empty list gets one centered placeholder line instead of rows.
						if (total == 0) {
							TextView text = new TextView(JoinActivity.this);
							text.setText("No Games Found");
							text.setGravity(Gravity.CENTER_HORIZONTAL);
							table.addView(
									text,
									new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
								);
						}
						
						for (int i = 0; i < total; i++) {
							MyJson obj = new MyJson((JSONObject)array.get(i));
							String idgame = obj.getString("idgame");
							String ingame = obj.getString("ingame");
							// This local string shadows the num_players field; the list never
							// changes the field.
							String num_players = obj.getString("num_players");
							String max_points = obj.getString("max_points");
							String suite = obj.getString("suite");
							String couple = obj.getString("couple");
							
							View parentView = inflater.inflate(R.layout.join_row, table, false);
							TableRow row = (TableRow)parentView.findViewById(R.id.join_row);
							
							int bg, fg;
							// Rows alternate between two background/text color pairs by index
							// parity, and the text color is applied to both labels.
							if (i % 2 == 0) {
								bg = Color.parseColor("#f4f4f4");
								fg = Color.parseColor("#FF0033");
							} else {
								bg = Color.parseColor("#D8DCE8");
								fg = Color.parseColor("#3B5998");
							}
							row.setBackgroundColor(bg);
							
							
							ImageButton joinBtn = (ImageButton)row.findViewById(R.id.row_join_button);
							// The game id rides on the button tag and is read back in onClick.
							joinBtn.setTag(idgame);
							joinBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									JoinActivity.this.idgame = String.valueOf(v.getTag());
									// A new task is created per click because an AsyncTask
									// instance can only be executed once.
									password = "";
									
									AsyncTask<Void, Void, MyJson> task = getJoinTask();
									task.execute();
								}
							});
							
							TextView text = (TextView)row.findViewById(R.id.row_join_count);
							// Shows seats taken over seats total, for example "[2/4]".
							text.setText("[" + ingame + "/" + num_players + "]");
							text.setTextColor(fg);
							
							String str = "Double-" + suite + "\nMax Points: " + max_points;
							text = (TextView)row.findViewById(R.id.row_text);
							text.setTextColor(fg);
							// Only four-player games get a mode line: couple "1" gives
							// "Free-for-all", any other value "In-Teams"; suite "6", max_points
							// "100" and couple "1" yield "Double-6\nMax Points:
							// 100\nFree-for-all".
							if (num_players.equalsIgnoreCase("4")) {
								if (couple.equalsIgnoreCase("1")) {
									str += "\nFree-for-all";
								} else {
									str += "\nIn-Teams";
								}
							}
							text.setText(str);
							table.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				}
				
				// Runs whether loading succeeded or not, so the progress dialog never stays up.
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(JoinActivity.this, "", "Loading games. Please wait...", true);
			}
			
		};
		gameLoader.execute();
	}

	private AsyncTask<Void, Void, MyJson> getJoinTask() {
		return new AsyncTask<Void, Void, MyJson>() {
			// Holds the exception message for the null-result branch of onPostExecute.
			private String errorMessage = null;

			@Override
			protected MyJson doInBackground(Void... params) {
				MyJson json = null;
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JoinActivity.this);
					String username = prefs.getString("username", "");
					String userpass = prefs.getString("userpass", "");
					String data = Util.getLine("username", username );
					data += "&" + Util.getLine("userpass", userpass );
					data += "&" + Util.getLine("password", JoinActivity.this.password);
					data += "&" + Util.getLine("idgame", JoinActivity.this.idgame);
					
					// Unlike the list request, this also sends the game password and the chosen
					// game id.
					String line = HttpRequest.send(Util.URL_SASUKE_PREJOIN, data);
					JSONParser parser = new JSONParser();
					JSONObject jsonGame = (JSONObject) parser.parse(line);
					json = new MyJson(jsonGame);
				} catch (Exception e) {
					// leave json null
					errorMessage = e.getMessage();
				}
				
				return json;
			}

			@Override
			protected void onPostExecute(MyJson json) {
				// Outcomes: success equal to "true" in any case opens the seating dialog; any
				// other success value shows errorText when error is "true", else "Unknown Error";
				// no success key shows "Server Error"; a failed request shows the exception
				// message.
				if (json != null) {
					String success = json.getString("success");
					if (success != null) {
						if (!success.equalsIgnoreCase("true")) {
							String error = json.getString("error");
							String errorText = json.getString("errorText");
							if (error != null && error.equalsIgnoreCase("true") && errorText != null) {
								alert(errorText);
							} else {
								alert("Unknown Error");
							}
						} else {
							showDialog(json);
							// ready to join
						}
					} else {
						alert("Server Error");
					}
				} else {
					// Only this branch dismisses pd itself; the other branches dismiss it through
					// alert or showDialog.
					if (pd != null) {
						pd.dismiss();
					}
					Util.alert(JoinActivity.this, errorMessage);
				}
			}

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(JoinActivity.this, "", "Loading. Please wait...", true);
			}
		};
		
	}
	

	private void showDialog(MyJson json) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.join, (ViewGroup)findViewById(R.id.dialog_join));
		
		loadUI(layout, json);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		
		// Stored in the field so takeSeat can close it; pd is dismissed just before show so the
		// two dialogs do not overlap.
		dialog = builder.create();
		if (pd != null) {
			pd.dismiss();
		}
	    dialog.show();
	}

	/**
	 * The bottom label always shows player1; seats 2 to 4 are mapped onto the right, top and left
	 * buttons. An open seat gets a click listener and its name label is hidden, while a taken seat
	 * has its button removed (GONE) and its label shows the occupant's name.
	 */
	private void loadUI(View layout, MyJson json) {
		mJoinRightButton = (ImageButton)layout.findViewById(R.id.seatButton2);
		mJoinTopButton = (ImageButton)layout.findViewById(R.id.seatButton3);
		mJoinLeftButton = (ImageButton)layout.findViewById(R.id.seatButton4);
		TextView label = (TextView)layout.findViewById(R.id.labelBottomPlayer);
		label.setText(json.getString("player1"));
		
		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeSeat(2);
			}
		};
		View.OnClickListener listener3 = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takeSeat(3);
			}
		};
		View.OnClickListener listener4 = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takeSeat(4);
			}
		};
		
		num_players = json.getInt("num_players");
		TextView labelSide;
		// In a two-player game seat 2 sits at the top and both side labels are removed.
		if (num_players == 2) {
			labelSide = (TextView)layout.findViewById(R.id.labelLeftPlayer);		
			labelSide.setVisibility(View.GONE);
			labelSide = (TextView)layout.findViewById(R.id.labelRightPlayer);
			labelSide.setVisibility(View.GONE);
			labelSide = (TextView)layout.findViewById(R.id.labelTopPlayer);
			if (json.getBoolean("player2_open")) {
				mJoinTopButton.setOnClickListener(listener2);
				labelSide.setVisibility(View.GONE);
			} else {
				mJoinTopButton.setVisibility(View.GONE);
				labelSide.setText(json.getString("player2"));
			}
			// INVISIBLE rather than GONE keeps the unused side buttons' space, so the layout does
			// not shift.
			mJoinRightButton.setVisibility(View.INVISIBLE);
			mJoinLeftButton.setVisibility(View.INVISIBLE);
		} else {
			// With three or four players, seat 2 is on the right, 3 on top and 4 on the left.
			labelSide = (TextView)layout.findViewById(R.id.labelRightPlayer);
			if (json.getBoolean("player2_open")) {
				mJoinRightButton.setOnClickListener(listener2);
				labelSide.setVisibility(View.GONE);
			} else {
				mJoinRightButton.setVisibility(View.GONE);
				labelSide.setText(json.getString("player2"));
			}
			labelSide = (TextView)layout.findViewById(R.id.labelTopPlayer);
			if (json.getBoolean("player3_open")) {
				mJoinTopButton.setOnClickListener(listener3);
				labelSide.setVisibility(View.GONE);
			} else {
				mJoinTopButton.setVisibility(View.GONE);
				labelSide.setText(json.getString("player3"));
			}
			labelSide = (TextView)layout.findViewById(R.id.labelLeftPlayer);
			// A three-player game has no seat 4, so the left slot is blanked but keeps its space.
			if (num_players == 3) {
				labelSide.setVisibility(View.GONE);
				mJoinLeftButton.setVisibility(View.INVISIBLE);
			} else if (json.getBoolean("player4_open")) {
				labelSide.setVisibility(View.GONE);
				mJoinLeftButton.setOnClickListener(listener4);
			} else {
				mJoinLeftButton.setVisibility(View.GONE);
				labelSide.setText(json.getString("player4"));
			}
		}
		
	}
	
	/**
	 * Dismisses the seating dialog first, then posts the join in the background and either returns
	 * a result or reports a refused seat.
	 */
	private void takeSeat(int seat) {
		dialog.dismiss();
		
		AsyncTask<Integer, Void, Bundle> joiner = new AsyncTask<Integer, Void, Bundle>() {

			@Override
			protected Bundle doInBackground(Integer... params) {
				// Defaults are errorCode "0" and seat 0; since execute always passes one seat,
				// params is never empty in this class.
				Bundle bun = new Bundle();
				bun.putString("errorCode", "0");
				bun.putInt("seat", 0);

				if (params.length > 0) {
					int seat = params[0];
					bun.putInt("seat", seat);
					
					try {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JoinActivity.this);
						String data = Util.getLine(prefs, "idgame", idgame);
						data += "&" + Util.getLine("seat", seat);
						data += "&" + Util.getLine("password", JoinActivity.this.password);
						
						String line = HttpRequest.send(Util.URL_SASUKE_JOIN, data);
						JSONParser parser = new JSONParser();
						JSONObject json = (JSONObject) parser.parse(line);
			
						Object success = json.get("success");
						if (success != null) {
							// String.valueOf lets both a JSON boolean true and the string "true"
							// count as success; a missing errorCode becomes the text "null".
							if (!"true".equals(String.valueOf(success))) {
								Object error = json.get("error");
								Object errorText = json.get("errorText");
								Object errorCode = json.get("errorCode");
								if (error != null && "true".equals(String.valueOf(error)) && errorText != null) {
									bun.putString("error", String.valueOf(errorText));
									bun.putString("errorCode", String.valueOf(errorCode));
								} else {
									bun.putString("error", "Unknown Error");
								}
							}
						} else {
							bun.putString("error", "Server Error");
						}
					} catch (Exception e) {
						// An exception leaves errorCode at "0" and puts its message in "error".
						bun.putString("error", e.getMessage());
					}
				}
				
				return bun;
			}
			
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(JoinActivity.this, "", "Loading. Please wait...", true);
			}

			@Override
			protected void onPostExecute(Bundle result) {
				if (pd != null) {
					pd.dismiss();
				}
				
				String error = result.getString("error");
				String errorCode = result.getString("errorCode");
				// Only an error with code "12" keeps this activity open: the message is shown and
				// that seat's button is made INVISIBLE so it cannot be chosen again. Every other
				// outcome, including other errors, finishes with RESULT_OK and the bundle ("seat",
				// "errorCode" and, on failure, "error") as extras.
				if (error != null && "12".equals(errorCode)) {
					Util.alert(JoinActivity.this, error);
					int seat = result.getInt("seat");
					if (num_players == 2) {
						if (seat == 2) {
							mJoinTopButton.setVisibility(View.INVISIBLE);
						}
					} else {
						if (seat == 2) {
							mJoinRightButton.setVisibility(View.INVISIBLE);
						} else if (seat == 3) {
							mJoinTopButton.setVisibility(View.INVISIBLE);
						} else if (seat == 4) {
							mJoinLeftButton.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtras(result);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
			
		};
		joiner.execute(new Integer(seat));
	}
	
	/**
	 * Closes the progress dialog first so the message is not shown under it.
	 */
	private void alert(String txt) {
		if (pd != null) {
			pd.dismiss();
		}

		Util.alert(this, txt);
	}

}
