/*
 * Runs the screen for one domino game. The game id, the player id and the first board line come in
 * as intent extras, and DominoView draws the board. The activity wires the buttons, the menu and
 * the server calls around that view. Server events arrive as ordered broadcasts and are passed on
 * as mHandler messages; mHandler either acts on them at once or, while paused, only records that a
 * reload is due. The fields isPaused, alertRound and overloader are shared state that hold back
 * partial reloads while a round-over request or a dialog is pending. Network calls use BlueTask
 * helpers or AsyncTasks that post form data and check the JSON reply for success, error and
 * errorText in the same way.
 */
package com.telvodex.casino.bone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.telvodex.domino.Manifest;
import com.telvodex.domino.R;

import java.io.UnsupportedEncodingException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BoardActivity extends Activity {

    
    /**
     * Filter for Util.ACTION broadcasts, built in onCreate with priority 3 so this receiver ranks
     * among the ordered receivers of that action.
     */
    private IntentFilter ourintentfilter;
    private String idgame;
    private String idplayer;
    private ImageButton mButtonResign;
    private ToggleButton mButtonOrganize;
    /**
     * View id that the organize toggle looks up. It starts as R.id.organize_import and switches to
     * R.id.organize_export after the first click that finds a view.
     */
    private int organizeId = R.id.organize_import;
    private ImageButton mButtonChatText;
    private ImageButton boneyard;    
    protected SharedPreferences mPrefs;
    /**
     * Progress dialog shared by sendPass and sendInvite. showRoundOver uses its own local one.
     */
    private ProgressDialog pd = null;
    /**
     * Round-over request task. It is non-null from the round-over message until the round dialog
     * is answered or the request ends without a dialog, and MSG_REFRESH skips the partial reload
     * while it is set.
     */
    private AsyncTask<Void, Void, String> overloader;
    /**
     * Resume request built once the round-over text arrives. It runs only when the round dialog's
     * Next or View Scores button is pressed.
     */
    private AsyncTask<Boolean, Void, Boolean> resumer;
    /**
     * Starts true, so any message handled before the first onResume is deferred the same way as
     * one handled during a pause.
     */
    private boolean isPaused = true;
    /**
     * The single modal dialog currently up (resign confirmation, round over or game over). onPause
     * dismisses it, onResume shows it again, and it blocks partial reloads until a button clears
     * it.
     */
    private AlertDialog alertRound;
    /**
     * Last background error text, written by worker threads and shown in a toast by the matching
     * onPostExecute.
     */
    private String error = "";
    private ProgressBar mProgressBar;
    private NotificationManager mNM;
    /**
     * Set while paused on a refresh, or before opening the score screen. onStart then does a full
     * reload.
     */
    private boolean toBeReloaded = false;
    /**
     * Win counts for the statistics dialog. -1 in wonUser means they have not been fetched yet or
     * were reset at game over.
     */
    private int wonUser = -1;
    private int wonPlayer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bone_board);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no game to show, so the activity finishes at once.
        if(extras != null) {
            idgame = extras.getString("idgame");
            idplayer = extras.getString("idplayer");
            int chat = extras.getInt("chat");
            ourintentfilter = new IntentFilter(Util.ACTION);
            ourintentfilter.setPriority(3);
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. Catching it clears any earlier registration so the receiver is
                // registered exactly once.
                unregisterReceiver(mainReceiver);
            } catch (IllegalArgumentException e) {}
            // The permission argument limits delivery to broadcasters that hold
            // Manifest.permission.cubanDominoes.
            registerReceiver(mainReceiver, ourintentfilter,
                Manifest.permission.cubanDominoes, null);
            mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Buttons ...
            mButtonChatText = (ImageButton)findViewById(R.id.button_chat_text);
            // getInt returns 0 when the extra is missing, so the chat-text button is shown only
            // when the extra is exactly 1. The button hides itself once it is used to open chat.
            if(chat != 1) {
                mButtonChatText.setVisibility(View.GONE);
            } else {
                mButtonChatText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mButtonChatText.setVisibility(View.GONE);
                        launchChat();
                    }
                });
            }
            ImageButton mButtonChat = (ImageButton)findViewById(R.id.button_chat);
            mButtonChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    launchChat();
                }
            });
            ImageButton mButtonSettings = (ImageButton)findViewById(R.id.button_settings);
            mButtonSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    launchPreferences();
                }
            });
            boneyard = (ImageButton)findViewById(R.id.button_draw);
            // Disabled until mHandler gets MSG_PASS_TURN. It is disabled again after each pass so
            // the pass cannot be sent twice.
            boneyard.setEnabled(false);
            boneyard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendPass();
                    boneyard.setEnabled(false);
                }
            });
            mButtonResign = (ImageButton)findViewById(R.id.button_resign);
            // Enabled only while the latest MSG_RESIGN message carried arg1 == 1.
            mButtonResign.setEnabled(false);
            mButtonResign.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BoardActivity.this);
                    String msg = "Are you sure you want resign?";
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
                    // The confirmation is kept in alertRound so that onPause and onResume hide and
                    // restore it, and so refreshes wait while it is open.
                    alertRound = builder.create();
                    alertRound.show();
                }
                // Posts the game id to the resign URL through BlueTask and then queues MSG_REFRESH
                // so the board reloads through the usual handler path.
                private void resign() {
                    try {
                        String data = Util.getLine(mPrefs, "idgame", idgame);
                        BlueTask task = new BlueTask(BoardActivity.this,
                            Util.URL_MUGGIN_RESIGN, data);
                        task.run(new ITask() {
                            public void taskToDo(MyJson json) {
                                mHandler.sendEmptyMessage(Util.MSG_REFRESH);
                            }
                        });
                    } catch (UnsupportedEncodingException e) {}
                }
            });
            mButtonOrganize = (ToggleButton)findViewById(R.id.button_organize);
            mButtonOrganize.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // DominoView is told the toggle state first. The panel and its arrow buttons
                    // are updated only if the view for organizeId is found.
                    boolean checked = mButtonOrganize.isChecked();
                    DominoView view = (DominoView) findViewById(R.id.domv);
                    view.setOrganize(checked);
                    View vs = findViewById(organizeId);
                    if(vs != null) {
                        organizeId = R.id.organize_export;
                        vs.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                        // The listeners are attached again on every check. Each one calls
                        // DominoView.organize with 1 for left, 2 for rotate or 3 for right.
                        if(checked) {
                            ImageButton mBtn;
                            mBtn = (ImageButton)findViewById(R.id.button_organize_left);
                            mBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ((DominoView) findViewById(R.id.domv)).organize(1);
                                }
                            });
                            mBtn = (ImageButton)findViewById(R.id.button_organize_rotate);
                            mBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ((DominoView) findViewById(R.id.domv)).organize(2);
                                }
                            });
                            mBtn = (ImageButton)findViewById(R.id.button_organize_right);
                            mBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ((DominoView) findViewById(R.id.domv)).organize(3);
                                }
                            });
                        }
                    }                    
                }
            });
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            String line = extras.getString("line");
            DominoView v = (DominoView) findViewById(R.id.domv);
            // Initial board state comes from the "line" extra, and DominoView reports game events
            // back through mHandler.
            v.setGame(idgame, line, mHandler);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bone_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()) {
        case R.id.score_id:
            launchScore(idgame);
            break;
        case R.id.refresh_id:
            // Refresh is sent through the handler rather than calling reload directly, so the
            // pause and open-dialog rules still apply.
            mHandler.sendEmptyMessage(Util.MSG_REFRESH);
            break;
        case R.id.duel_id:
            launchDuel();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Same guard as in onCreate: if the receiver is not registered, the
            // IllegalArgumentException is ignored.
            unregisterReceiver(mainReceiver);
        } catch (IllegalArgumentException e) {}
    }
    
    private void launchScore(String idgame) {
        Intent i = new Intent(this, ScoreActivity.class);
        i.putExtra("idgame", idgame);
        i.putExtra("url", Util.URL_BCORE_GET);
        // The score screen is opened for a result. Callers that need a fresh board afterwards set
        // toBeReloaded, which onStart acts on.
        startActivityForResult(i, Util.SCORE_RESULT);
    }
    
    private void launchPreferences() {
        Intent i = new Intent(this, EditPreferences.class);
        startActivity(i);
    }
    
    private void launchChat() {
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("idgame", idgame);
        i.putExtra("url_add", Util.URL_BHAT_ADD);
        i.putExtra("url_get", Util.URL_BHAT_GET);
        i.putExtra("chat_view", R.drawable.bones_banner_simple);
        startActivityForResult(i, Util.CHAT_RESULT);
    }
    
    private void launchDuel() {
        // Win counts are fetched only when not yet known. removeDialog(0) drops the cached dialog
        // so onCreateDialog rebuilds it with the new numbers, while the else branch reuses the
        // cached one.
        if(wonUser == -1) {
            try {
                String data = Util.getLine(mPrefs, "idplayer", idplayer);
                BlueTask task = new BlueTask(BoardActivity.this,
                    Util.URL_BCORE_DUEL, data);
                task.run(new ITask() {
                    public void taskToDo(MyJson json) {
                        wonUser = json.getInt("user_won");
                        wonPlayer = json.getInt("player_won");
                        removeDialog(0);
                        showDialog(0);
                    }
                });
            } catch (UnsupportedEncodingException e) {}
        } else {
            showDialog(0);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Does a full reload if a refresh arrived while the activity was stopped or paused, or if
        // the score screen was opened after a round.
        if(toBeReloaded) {
            reload(true);
        }
        // commit() writes the flag synchronously, so it is stored before onStart returns.
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(Util.SEND_NOTIFICATION, true);
        ed.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Clears the pending notification now that the game is on screen.
        mNM.cancel(Util.NOTIFICATION);
        if(alertRound != null) {
            alertRound.show();
        }
    }

    /**
     * Fetches the game from the bone GET URL. When DominoView already has an update date, it is
     * sent as dateended. With clean true the reply rebuilds the game through setGame. With clean
     * false it is passed to processFetch, and parse errors are dropped silently.
     */
    private void reload(boolean clean) {
        try {
            DominoView v = (DominoView) findViewById(R.id.domv);
            String updateDate = v.getUpdateDate();
            String data = Util.getLine(mPrefs, "idgame", idgame);
            if(updateDate != null) {
                data += ("&" + Util.getLine("dateended", updateDate));
            }
            BlueTask task = new BlueTask(this,
                Util.URL_BONE_GET, data);
            // silent runs the request with mProgressBar as its only progress sign, unlike the
            // blocking ProgressDialog used for passes and invites.
            task.silent(mProgressBar, new LTask() {
                public void taskToDo(String line) {
                    if(clean) {
                        v.setGame(idgame, line, mHandler);
                    } else {
                        try {
                            v.processFetch(line);
                        } catch (ParseException e) {}
                    }
                }
            });
        } catch (UnsupportedEncodingException e1) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Dismissed but not cleared, so onResume can show the same dialog again.
        if(alertRound != null) {
            alertRound.dismiss();
        }
    }

    /**
     * Created as a field, so the Handler is bound to the thread that builds the activity, and
     * handleMessage runs on that thread even when the receiver's worker thread posts the message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While paused, only remember that a refresh is pending
            if(isPaused) {
                switch(msg.what) {
                case Util.MSG_REFRESH: toBeReloaded = true; break;
                }
            } else {
                switch(msg.what) {
                case Util.MSG_PASS_TURN:
                    boneyard.setEnabled(true); break;
                case Util.MSG_ROUND_OVER:
                    showRoundOver(); break;
                case Util.MSG_REFRESH:
                    // A partial reload would race the round-over flow, so it is skipped while
                    // overloader is running or a dialog is waiting.
                    if(overloader == null && alertRound == null) {
                        reload(false);
                    }
                    // MSG_SILENT_RELOAD is always broadcast on Util.ACTION, even when the local
                    // reload was skipped. This receiver also hears it, but the handler has no case
                    // for it, so here it has no effect.
                    Intent i = new Intent(Util.ACTION);
                    i.putExtra(Util.MSG, Util.MSG_SILENT_RELOAD);
                    sendBroadcast(i);
                    break;
                case Util.MSG_GAME_OVER:
                    // Resetting wonUser makes the next statistics request fetch counts that
                    // include this game.
                    wonUser = -1;
                    boneyard.setEnabled(false);
                    showGameOver(msg.arg1, msg.arg2);
                    break;
                case Util.MSG_RESIGN:
                    mButtonResign.setEnabled(msg.arg1 == 1);
                    break;
                }
            }
        }
        // Shows the win or loss and asks for a rematch. Either answer clears alertRound and sends
        // the choice as "1" or "0" with the opponent id. If another dialog is already up, nothing
        // is shown.
        private void showGameOver(int win, final int opponentid) {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(BoardActivity.this);
            builder.setTitle(win == 1 ? "You won!" : "You lost!");
            builder.setMessage("Would you like a re-match?");
            builder.setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    alertRound = null;
                    sendInvite("1", String.valueOf(opponentid));
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    alertRound = null;
                    sendInvite("0", String.valueOf(opponentid));
                }
            });
            if(alertRound == null) {
                alertRound = builder.create();
                alertRound.show();
            }
        }
        // Round-over flow: a blocking progress dialog, then the over request in the background,
        // then a dialog with the result text. That dialog's buttons run resumer, which ends in
        // either a full reload or the score screen.
        private void showRoundOver() {
            // This final local shadows the pd field. The task closes this exact dialog even if
            // sendPass or sendInvite has replaced the field in the meantime.
            final ProgressDialog pd = ProgressDialog.show(BoardActivity.this, "",
                Util.WORKING, true);
            overloader = new AsyncTask<Void, Void, String>() {
                private String errorMessage = null;

                @Override
                protected String doInBackground(Void... params) {
                    String ret = null;
                    String s = idgame;
                    try {
                        if(s != null) {
                            SharedPreferences prefs =
                                PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
                            String data = Util.getLine(prefs, "idgame", idgame);
                            String line = HttpRequest.send(
                                Util.URL_MUGGIN_OVER, data);
                            JSONObject json = (JSONObject) new JSONParser().parse(line);
                            Object obj = json.get("success");
                            // A reply without "success" is treated as a server error. Any other
                            // non-"true" value gives errorText if error is "true", and "Unknown
                            // Error" otherwise. The exception message becomes errorMessage, and
                            // ret stays null.
                            if(obj == null) {
                                throw new Exception("Server Error");
                            } else if("true".equals(String.valueOf(obj))) {
                                obj = json.get("text");
                                if(obj != null) {
                                    ret = String.valueOf(obj);
                                }
                            } else {
                                String key = "error";
                                obj = json.get(key);
                                Object error_obj = json.get(key + "Text");
                                if(obj != null && "true".equals(String.valueOf(obj)) && error_obj != null) {
                                    throw new Exception(String.valueOf(error_obj));
                                } else {
                                    throw new Exception("Unknown Error");
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute(final String result) {
                    pd.dismiss();
                    // The dialog is shown only when the request returned text and no other dialog
                    // is up. Otherwise overloader is cleared at once, so refreshes resume and any
                    // error appears as a toast.
                    if(idgame != null && result != null && alertRound == null) {
                        resumer = new AsyncTask<Boolean, Void, Boolean>() {
                            private String errorMessage = null;

                            @Override
                            protected Boolean doInBackground(Boolean... params) {
                                try {
                                    SharedPreferences prefs =
                                        PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
                                    String data = Util.getLine(prefs, "idgame", idgame);
                                    String line = HttpRequest.send(
                                        Util.URL_MUGGIN_RESUME, data);
                                    JSONObject json = (JSONObject) new JSONParser().parse(line);
                                    
                                    Object obj = json.get("success");
                                    if(obj == null) {
                                        throw new Exception("Server Error");
                                    } else if(!"true".equals(String.valueOf(obj))) {
                                        String key = "error";
                                        obj = json.get(key);
                                        Object error_obj = json.get(key + "Text");
                                        if(obj != null && "true".equals(String.valueOf(obj)) && error_obj != null) {
                                            throw new Exception(String.valueOf(error_obj));
                                        } else {
                                            throw new Exception("Unknown Error");
                                        }
                                    }
                                } catch (Exception e) {
                                    errorMessage = e.getMessage();
                                }
                                // The execute argument passes straight through whether or not the
                                // request succeeded. Server errors only add a toast and never
                                // change which branch runs.
                                return (params.length > 0 ? params[0] : false);
                            }
                            @Override
                            protected void onPostExecute(final Boolean showScores) {
                                if(errorMessage != null) {
                                    Util.toast(BoardActivity.this, errorMessage);
                                }
                                // For scores, the board reload waits until onStart via
                                // toBeReloaded. For Next, a full reload runs at once.
                                if(showScores) {
                                    toBeReloaded = true;
                                    launchScore(idgame);
                                } else {
                                    reload(true);
                                }
                            }
                        };
                        AlertDialog.Builder builder =
                            new AlertDialog.Builder(BoardActivity.this);
                        builder.setTitle("Round is over");
                        builder.setMessage(result);
                        builder.setCancelable(false)
                        .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The PENDING check keeps execute from being called on a task that
                                // has already run, which AsyncTask does not allow.
                                if(resumer.getStatus() == AsyncTask.Status.PENDING) {
                                    resumer.execute(false);
                                }
                                // Clearing both fields ends the round-over state, so later
                                // MSG_REFRESH messages reload normally.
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
                    } else {
                        overloader = null;
                        if(errorMessage != null) {
                            Util.toast(BoardActivity.this, errorMessage);
                        }
                    }
                }
            };
            overloader.execute();
            // The key suffix is the last two characters of idgame, or the whole id if it is
            // shorter. For example, "1047" gives Player.PREFIX + "47" and "5" stays "5". The key
            // is removed from preferences with apply.
            String shorty = idgame;
            int len = idgame.length();
            if(len > 2) {
                shorty = idgame.substring(len - 2);
            }
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.remove(Player.PREFIX + shorty);
            SharedPreferencesCompat.apply(ed);
        }
    };
    
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            // The intent's Util.MSG extra is passed to mHandler as a message from a short worker
            // thread. A missing extra reads as -1 and is ignored.
            Runnable r = new Runnable() {
                public void run() {
                    int message = intent.getIntExtra(Util.MSG, -1);
                    if(message != -1) { mHandler.sendEmptyMessage(message); }
                }
            };
            new Thread(r).start();
            // While the screen is visible, an ordered broadcast stops here so lower-priority
            // receivers do not get it. While paused, it goes on to them.
            if(!isPaused && mainReceiver.isOrderedBroadcast()) {
                mainReceiver.abortBroadcast();
            }
        }
    };

    /**
     * Posts the game id to the bone pass URL. A null reply means the request threw, so the stored
     * error is shown. Otherwise the reply goes to DominoView.processFetch, and a parse failure is
     * shown as a toast.
     */
    private void sendPass() {
        if(idgame != null) {
            pd = ProgressDialog.show(this, "",
                Util.WORKING, true);
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(final Void... arg0) {
                    String line = null;
                    try {
                        SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(BoardActivity.this);
                        String data = Util.getLine(prefs, "idgame", idgame);
                        line = HttpRequest.send(Util.URL_BONE_PASS, data);
                    } catch (Exception e) {
                        error = e.getMessage();
                    }
                    return line;
                }
                @Override
                protected void onPostExecute(final String line) {
                    pd.dismiss();
                    if(line == null) {
                        Util.toast(BoardActivity.this, error);
                    } else {
                        DominoView v = (DominoView) findViewById(R.id.domv);
                        try {
                            v.processFetch(line);
                        } catch (ParseException e) {
                            Util.toast(BoardActivity.this, e.getMessage());
                        }
                    }
                }
            };
            task.execute();
        }
    }
    
    /**
     * Sends the rematch answer with the opponent id and game id. The reply is checked the same way
     * as the round-over reply, but only failures are shown, with the error prefixed. On success
     * the progress dialog just closes.
     */
    private void sendInvite(final String rematch, final String idplayer) {
        pd = ProgressDialog.show(this, "", Util.WORKING, true);
        AsyncTask<Void, Void, MyJson> task = new AsyncTask<Void, Void, MyJson>() {
            @Override
            protected MyJson doInBackground(final Void... arg0) {
                MyJson json = null;
                try {
                    String data = Util.getLine(mPrefs, "idplayer", idplayer);
                    data += ("&" + Util.getLine("idgame", idgame));
                    data += ("&" + Util.getLine("rematch", rematch));
                    String line = HttpRequest.send(
                        Util.URL_MUGGIN_FINAL_MSG, data);
                    JSONObject jsonObject = (JSONObject) new JSONParser().parse(line);
                    Object obj = jsonObject.get("success");
                    if(obj == null) {
                        throw new Exception("Server Error");
                    } else if("true".equals(String.valueOf(obj))) {
                        json = new MyJson(jsonObject);
                    } else {
                        String key = "error";
                        obj = jsonObject.get(key);
                        Object error_obj = jsonObject.get(key + "Text");
                        if(obj != null && "true".equals(String.valueOf(obj)) && error_obj != null) {
                            throw new Exception(String.valueOf(error_obj));
                        } else {
                            throw new Exception("Unknown Error");
                        }
                    }
                } catch (Exception e) {
                    error = "Error file fetching data: " + e.getMessage();
                }
                return json;
            }
            @Override
            protected void onPostExecute(final MyJson json) {
                if(pd != null) pd.dismiss();
                if(json == null) {
                    Util.toast(BoardActivity.this, error);
                }
            }
        };
        task.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String txt;
        int total = wonUser + wonPlayer;
        int percentage = (int)(((float)wonUser / total) * 100f);
        txt = "Game played: " + total;
        txt += "\n\nGames won: " + wonUser +
            "\nWin percentage: " + percentage + "%";
        return new AlertDialog.Builder(BoardActivity.this)
            .setTitle("Statistics")
            .setCancelable(true)
            .setMessage(txt)
            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
    }
}
