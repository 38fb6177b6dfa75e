/*
 * Shows one domino game on a board screen and keeps it in step with the server. onCreate reads the
 * game id, the first game data and the chat flag from the intent. It registers an
 * ordered-broadcast receiver that turns each broadcast's message code into a message for mHandler.
 * While the activity is in the foreground, mHandler shows the pass panel, the round-over dialog or
 * a reload. While it is paused, it only remembers that a refresh is due, and onStart acts on that.
 * Network calls go through BlueTask, or through AsyncTasks using HttpRequest, and their results
 * are passed to the DominoView.
 */
package com.telvodex.casino.domino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.telvodex.casino.ChatActivity;
import com.telvodex.casino.EditPreferences;
import com.telvodex.casino.ScoreActivity;
import com.telvodex.common.BlueTask;
import com.telvodex.common.HttpRequest;
import com.telvodex.common.ITask;
import com.telvodex.common.LTask;
import com.telvodex.common.MyJson;
import com.telvodex.common.SharedPreferencesCompat;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import java.io.UnsupportedEncodingException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BoardActivity extends Activity {

    private IntentFilter ourintentfilter;
	/**
	 * Starts true, so messages that arrive before the first onResume are handled as if paused;
	 * onResume clears it and onPause sets it again.
	 */
	private boolean isPaused = true;

        private BroadcastReceiver mainReceiver = new BroadcastReceiver()
	    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		    // The message code is read and posted to mHandler from a new thread. mHandler was
		    // created on the main thread, so handleMessage still runs there.
		    Runnable r = new Runnable() {
			    public void run() {
    				int message = intent.getIntExtra(Util.MSG, -1);
    				if(message != -1){
    				    mHandler.sendEmptyMessage(message);
    				}
			    }
			};
		    new Thread(r).start();
		    
		    // Only while this screen is in the foreground is the ordered broadcast stopped here,
		    // so receivers of lower priority don't also get it. When paused, it passes on.
		    if(!isPaused && mainReceiver.isOrderedBroadcast()) mainReceiver.abortBroadcast(); 
		}
	    };
    /**
     * Each id starts at the first layout id and is switched to the second one once a view has been
     * found under it. After that, both the show and hide lookups use the second id.
     */
    private int passId = R.id.pass_import, organizeId = R.id.organize_import;
    private ImageButton mButtonChatText, mButtonSettings, mButtonResign;
	private ToggleButton mButtonOrganize;
    /**
     * Non-null from the start of a round-over request until a dialog button is pressed or the
     * request ends without a dialog; REFRESH skips reloading while it is set.
     */
    private AsyncTask<Void, Void, String> overloader;
    private AsyncTask<Boolean, Void, Boolean> resumer;
    /**
     * Holds whichever blocking dialog is up, so onPause can dismiss it and onResume can show it
     * again. It is nulled when a button closes it, which lets REFRESH reload again.
     */
    private AlertDialog alertRound;
    private ProgressBar mProgressBar;
    /**
     * error is shared with the pass task, which stores the failure text here in the background and
     * toasts it in onPostExecute.
     */
    private String idgame, error = "";
    protected SharedPreferences mPrefs;
    private NotificationManager mNM;
    /**
     * Set when a reload was needed while the screen was away; onStart then does a full reload.
     */
    private boolean toBeReloaded = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.board);
	    
	    Bundle extras = getIntent().getExtras();
	    // Without extras there is no game id, so the activity finishes at once.
	    if(extras != null){
    		idgame = extras.getString("idgame");
    		int chat = extras.getInt("chat");
    		ourintentfilter = new IntentFilter(Util.ACTION);
    		ourintentfilter.setPriority(3);
    		// unregisterReceiver throws IllegalArgumentException when the receiver isn't
    		// registered, so unregistering first and swallowing that makes the later register safe
    		// to repeat.
    		try{
    		    unregisterReceiver(mainReceiver);
    		}catch(IllegalArgumentException e){
    		    
    		}
    		// Only senders holding Util.PERMISSION can reach this receiver; the priority of 3 set
    		// above decides where it sits among ordered receivers.
    		registerReceiver(mainReceiver, ourintentfilter, Util.PERMISSION, null);
    		
    		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    		
		mButtonChatText = (ImageButton) findViewById(R.id.button_chat_text);
    		// A chat value of 1 shows a second chat button, which hides itself once used; any
    		// other value hides it.
    		if(chat != 1){
    		    mButtonChatText.setVisibility(View.GONE);
    		}else{
    		    mButtonChatText.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    			    mButtonChatText.setVisibility(View.GONE);
    			    launchChat();
    			}
    		    });
    		}
    		
    		ImageButton mButton = (ImageButton) findViewById(R.id.button_chat);
    		mButton.setOnClickListener(new OnClickListener() {
    		    public void onClick(View v) {
    			launchChat();
    		    }
    		});

    		mButtonSettings = (ImageButton) findViewById(R.id.button_settings);
    		mButtonSettings.setOnClickListener(new OnClickListener() {
    		    public void onClick(View arg0) {
    			launchPreferences();
    		    }
    		});
    		
    		mButtonResign = (ImageButton) findViewById(R.id.button_resign);
    		// Stays disabled until mHandler gets Util.MSG_RESIGN with arg1 equal to 1.
    		mButtonResign.setEnabled(false);
    		mButtonResign.setOnClickListener(new OnClickListener() {
    		    public void onClick(View v) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(BoardActivity.this);
    			String msg = "Are you sure you want leave this game?";
    			builder.setMessage(msg);
    			builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    				resign();
    				alertRound = null;
    			    }
    			});
    			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    				alertRound = null;
    			    }
    			});
    			alertRound = builder.create();
    			alertRound.show();
    		    }
    		    // Asks the server to delete the game. If Util.getLine throws
    		    // UnsupportedEncodingException, no request is sent and the dialog just closes.
    		    private void resign(){
    		        try {
				String data = Util.getLine(mPrefs, "idgame", idgame);
				BlueTask task = new BlueTask(BoardActivity.this, Util.URL_GAME_DELETE, data);
				task.run(new ITask(){
	    			    public void taskToDo(MyJson json) {
	    				try{
	    				    // The receiver is dropped before the refresh broadcast is sent, so
	    				    // this finishing activity doesn't handle its own broadcast.
	    				    unregisterReceiver(mainReceiver);
	    				}catch(IllegalArgumentException e){
	    				    
	    				}
	    				Intent i = new Intent(Util.ACTION);
	    				i.putExtra(Util.MSG, Util.MSG_REFRESH);
	    				sendOrderedBroadcast(i, Util.PERMISSION);
	    				finish();
	    			    }
	    			});
    		        } catch (UnsupportedEncodingException e) {
    			}
    		    }
    		});
    		
    		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
    		mButtonOrganize = (ToggleButton) findViewById(R.id.button_organize);
    		mButtonOrganize.setOnClickListener(new OnClickListener() {
    		    public void onClick(View v) {
    			boolean checked = mButtonOrganize.isChecked();
    			DominoView view = (DominoView) findViewById(R.id.domv);
    			// The view is put into organize mode; the three buttons below then call organize
    			// with 1, 2 or 3 for left, rotate and right.
    			view.setOrganize(checked);
    			
    			View vs = findViewById(organizeId);
    			if(vs != null){
    			    organizeId = R.id.organize_export;
        			vs.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        			
        			// Click listeners are set each time the toggle is turned on, replacing the
        			// earlier ones.
        			if(checked){
        			    ImageButton leftButton = (ImageButton) findViewById(R.id.button_organize_left);
        			    leftButton.setOnClickListener(new OnClickListener() {
        				public void onClick(View v) {
        				    ((DominoView) findViewById(R.id.domv)).organize(1);
        				}
        			    });
        			    ImageButton rotateButton = (ImageButton) findViewById(R.id.button_organize_rotate);
        			    rotateButton.setOnClickListener(new OnClickListener() {
        				public void onClick(View v) {
        				    ((DominoView) findViewById(R.id.domv)).organize(2);
        				}
        			    });
        			    ImageButton rightButton = (ImageButton) findViewById(R.id.button_organize_right);
        			    rightButton.setOnClickListener(new OnClickListener() {
        				public void onClick(View v) {
        				    ((DominoView) findViewById(R.id.domv)).organize(3);
        				}
        			    });
        			}
    			}
    		    }
    		});
    		
    		String line = extras.getString("line");
    		DominoView v = (DominoView) findViewById(R.id.domv);
    		// The view gets the same handler, together with the first game data from the intent.
    		v.setGame(idgame, line, mHandler);
	    }else{
        finish();
	    }
	}

	private static final int PASS_TURN =1,
			ROUND_OVER =2,
			REFRESH =3,
			LOOK_CARDS =6;
			
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // While paused, every code except REFRESH is dropped; REFRESH only sets toBeReloaded.
            if(isPaused){
            	switch (msg.what) {
                case REFRESH:
                	toBeReloaded = true;
            	}
            }else{

                switch (msg.what) {
                case PASS_TURN:
                	showPassTurn();
                	break;
                case ROUND_OVER:
                	showRoundOver();
                	break;
                case REFRESH:
                	// An incremental reload happens only if no round-over request is running and
                	// no dialog is up. The silent-reload broadcast below is sent in every case.
                	if(overloader == null){
                	    if(alertRound == null){
                	    	reload(false);
                	    }
                	}
                	Intent i = new Intent(Util.ACTION);
                	i.putExtra(Util.MSG, Util.MSG_SILENT_RELOAD);
    				sendBroadcast(i);
    				break;
                case LOOK_CARDS:
                	mButtonResign.setVisibility(View.INVISIBLE);
                	mButtonOrganize.setVisibility(View.INVISIBLE);
                	mButtonSettings.setVisibility(View.INVISIBLE);
                	break;
                case Util.MSG_RESIGN:
                	// arg1 == 1 allows leaving the game
                	mButtonResign.setEnabled(msg.arg1 == 1);
                	break;
                }
            }
        }

	    
	    private void showRoundOver(){
    		// The first request fetches the round-over text. It returns the text only when success
    		// is "true" and text is present. Any failure leaves errorMessage set and returns null,
    		// and success "true" with no text returns null with no error.
    		overloader = new AsyncTask<Void, Void, String>() {
				private String errorMessage = null;

				@Override
				protected String doInBackground(Void... arg0) {
    	        	try{
    	        		if(idgame != null){
    	    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
    	    				String data = Util.getLine(prefs, "idgame", idgame);
    	    				String line = HttpRequest.send(Util.URL_GAME_OVER, data);
    	    				JSONParser parser = new JSONParser();
    	    				JSONObject json = (JSONObject) parser.parse(line);
    	    				Object success = json.get("success");
    	    				if (success == null) {
    	    				    throw new Exception("Server Error");
    	    				} else {
    	    				    if ("true".equals(String.valueOf(success))) {
    							Object text = json.get("text");
    							if (text != null) {
    							    return String.valueOf(text);
    							}
    	    				    }else{
    	    				    	Object error = json.get("error");
    	    				    	Object errorText = json.get("errorText");
    	    				    	if (error != null && "true".equals(String.valueOf(error)) && errorText != null) {
    	    				    		throw new Exception(String.valueOf(errorText));
    	    				    	}else{
    	    				    		throw new Exception("Unknown Error");
    	    				    	}	
    	    				    }
    	    				}
    	        		}
    	        	}catch(Exception e){
    	        		errorMessage = e.getMessage();
    				}
    	        	return null;
			    }

				@Override
                protected void onPostExecute(String result) {
    				
			    	// A dialog is shown only for non-null text and when no other dialog is up.
			    	// Otherwise overloader is cleared, and an error, if there is one, is toasted.
			    	if(idgame != null && result != null && alertRound == null){
    			    	// The resume request is built now but runs only when a dialog button is
    			    	// pressed. Its result is the first parameter: execute(true) gives true,
    			    	// and execute() with no parameter gives false.
    			    	resumer = new AsyncTask<Boolean, Void, Boolean>() {
				    			private String errorMessage = null;

				    			@Override
				    			protected Boolean doInBackground( Boolean... params) {
				    				try{
					    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
					    				String data = Util.getLine(prefs, "idgame", idgame);
					    				String line = HttpRequest.send(Util.URL_GAME_RESUME, data);
					    				JSONParser parser = new JSONParser();
					    				JSONObject json = (JSONObject) parser.parse(line);
					    				Object success = json.get("success");
					    				if (success == null) {
					    				    throw new Exception("Server Error");
					    				} else {
					    				    if (!"true".equals(String.valueOf(success))) {
					    				    	Object error = json.get("error");
					    				    	Object errorText = json.get("errorText");
					    				    	if (error != null && "true".equals(String.valueOf(error)) && errorText != null) {
					    				    		throw new Exception(String.valueOf(errorText));
					    				    	}else{
					    				    		throw new Exception("Unknown Error");
					    				    	}
					    				    }
				    				    }
		    		            }catch(Exception e){
		    		            	errorMessage = e.getMessage();
		            		    }
				    				// An error from the resume request is toasted later, but the
				    				// chosen branch, scores or reload, still runs.
				    				return params.length > 0 ? params[0] : false;
		    		            }

				    			@Override
	                            protected void onPostExecute(Boolean showScores) {
	    		    			    if(errorMessage != null){
	    		    			    	Util.toast(BoardActivity.this, errorMessage);
	    		    			    }
	    		    			    if(showScores){
	    		    			    	// Scores open in another activity, so the board is marked
	    		    			    	// for a full reload when it starts again.
	    		    			    	toBeReloaded = true;
	    		    				    launchScore(idgame);
	    		    			    }else{
	    		    			    	reload(true);
	    		    			    }
				    			}
			            		};
							    AlertDialog.Builder builder = new AlertDialog.Builder(BoardActivity.this);
							    builder.setTitle("Round is over");
							    builder.setMessage(result);
							    builder.setCancelable(false).setPositiveButton("Next", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int id) {
							            dialog.dismiss();
							            // An AsyncTask runs only once, so "Next" executes resumer
							            // only while it is still pending.
							            if(resumer.getStatus() == AsyncTask.Status.PENDING) {
							                resumer.execute();
							            }
							            alertRound = null;
							            overloader = null;
							        }
							    });
							    builder.setNegativeButton("View Scores", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int id) {
							            dialog.dismiss();
							        	resumer.execute(true);
							            alertRound = null;
							            overloader = null;
							        }
							    });
							    alertRound = builder.create();
							    alertRound.show();
				  			}else{
				  				overloader = null;
				  				if(errorMessage != null){
				  					Util.toast(BoardActivity.this, errorMessage);
				  				}
				  			}
			    			}
    		};
    		overloader.execute();
    		
    		// The key removed uses at most the last two characters of the game id, e.g. "12345"
    		// gives Player.PREFIX + "45" and "7" gives Player.PREFIX + "7".
    		String shorty = idgame;
    		int len = shorty.length();
    		if(len > 2){
			shorty = idgame.substring(len - 2);
    		}
    		Editor ed = mPrefs.edit();
    		ed.remove(Player.PREFIX + shorty);
    		SharedPreferencesCompat.apply(ed);
    	}
    	
    	private void showPassTurn(){
    		// The pass panel is found under passId. After the first time passId names the second
    		// id, so the hide inside the click listener uses it too.
    		View vs = findViewById(passId);
			if(vs != null){
			    passId = R.id.pass_export;
				vs.setVisibility(View.VISIBLE);
				ImageButton mButton = (ImageButton) findViewById(R.id.button_pass_turn);
				mButton.setOnClickListener(new OnClickListener() {
	    		    public void onClick(View v) {
	    		    	sendPass();
	    		    	findViewById(passId).setVisibility(View.INVISIBLE);
	    		    }
	    			private void sendPass(){
	    				if(idgame != null){
	    					// The indeterminate progress dialog stays up until the pass request
	    					// ends either way.
	    					final ProgressDialog pd = ProgressDialog.show(BoardActivity.this, "", Util.WORKING, true);
	    					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
	    						
	    			            @Override
	    			            protected String doInBackground(Void... params) {
	    			            	try{
	    				    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
	    								String data = Util.getLine(prefs, "idgame", idgame);
	    								return HttpRequest.send(Util.URL_TILE_PASS, data);
	    			            	}catch(Exception e){
	    			            		error = e.getMessage();
	    			            	}
	    	    					return null;
	    			            }
	    	
	    			            @Override
	    			            protected void onPostExecute(String line) {
	    			            	pd.dismiss();
	    			            	// A null line means the request threw, and the shared error
	    			            	// field holds its message. A parse failure of a good reply is
	    			            	// toasted separately.
	    			            	if(line == null){
	    			            		Util.toast(BoardActivity.this, error);
	    			            	}else{
	    			    				DominoView v = (DominoView) findViewById(R.id.domv);
	    			    				try{
	    			    				    v.setLine(line);
	    			    				}catch(ParseException e){
	    			    				    Util.toast(BoardActivity.this, e.getMessage());
	    			    				}
	    			            	}
	    			    		}};
	    			    		task.execute();
	    					}
	    				}
	    		});
	    	}
	    }
    };
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.board_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()){
            case R.id.refresh_id:
            	// Refresh goes through mHandler, so it follows the same paused, in-flight request
            	// and open-dialog checks as a broadcast REFRESH.
            	mHandler.sendEmptyMessage(REFRESH);
                break;
            case R.id.score_id:
                launchScore(idgame);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The receiver may already be gone after a resign, so the IllegalArgumentException is
    	// swallowed here too.
    	try{
	    unregisterReceiver(mainReceiver);
    	}catch(IllegalArgumentException e){
	    
    	}
    }
    

	/**
	 * These are request codes for the two started activities; they are separate from the handler's
	 * message codes.
	 */
	private final static int SCORE = 4, CHAT = 6;
    
    private void launchScore(String idgame) {
    	Intent i = new Intent(this, ScoreActivity.class);
        i.putExtra("idgame", idgame);
        i.putExtra("url", Util.URL_SCORE_GET);
        startActivityForResult(i, SCORE);
	}
    
    private void launchPreferences() {
    	Intent i = new Intent(this, EditPreferences.class);
        startActivity(i);
	}

	private void launchChat() {
		Intent i = new Intent(this, ChatActivity.class);
	    i.putExtra("idgame", idgame);
	    i.putExtra("url_add", Util.URL_CHAT_ADD);
        i.putExtra("url_get", Util.URL_CHAT_GET);
	    i.putExtra("chat_view", R.drawable.banner_simple);
	    startActivityForResult(i, CHAT);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A refresh missed while away triggers a full reload with setGame instead of an
		// incremental one.
		if(toBeReloaded){
		    reload(true);
		}
		Editor ed = mPrefs.edit();
		ed.putBoolean(Util.SEND_NOTIFICATION, true);
		// commit writes the flag at once, unlike the apply used for the key removal in
		// showRoundOver.
		ed.commit();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	isPaused = false;
    	mNM.cancel(Util.NOTIFICATION);
    	// This shows again a dialog that onPause only dismissed, since the reference was kept.
    	if(alertRound != null){
    		alertRound.show();
    	}
    }
	
	/**
	 * With clean true the view is rebuilt through setGame. With clean false only setLine is
	 * applied, and a parse failure there is ignored. Both use the reply from Util.URL_TILE_GET.
	 */
	private void reload(final boolean clean){
		try {
		    final DominoView v = (DominoView) findViewById(R.id.domv);
		    String updateDate = v.updateDate;
		    String data = Util.getLine(mPrefs, "idgame", idgame);
		    // Once the view holds an update date, it is sent as dateended along with the game id.
		    if(updateDate != null){
				data += "&" + Util.getLine("dateended", updateDate);
		    }
		    BlueTask task = new BlueTask(this, Util.URL_TILE_GET, data);
		    // The request runs through silent with the screen's progress bar. If building the data
		    // throws UnsupportedEncodingException, nothing is requested.
		    task.silent(mProgressBar, new LTask(){
	    		public void taskToDo(String line) {
				    if(clean){
				    	v.setGame(idgame, line, mHandler);
				    }else{
				    	try{
				    	    v.setLine(line);
				    	}catch(ParseException e){}
				    }
	    		}
	    	});
		} catch (UnsupportedEncodingException e) {
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if(alertRound != null){
			// The dialog is dismissed, but alertRound keeps its reference, so it still blocks
			// REFRESH reloads and is shown again on resume.
			alertRound.dismiss();
		}
    }
}
