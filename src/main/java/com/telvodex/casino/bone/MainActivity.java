/*
 * Shows the player's games as a table, fetched from a server and kept current while the activity
 * is visible. On create it first fills the table from the last successful reply saved in shared
 * preferences, then calls reload(). reload() posts on a background AsyncTask, saves a good reply,
 * and in onPostExecute either rebuilds the table through fill() or, when paused, only raises a
 * notification. Create, delete, invite and invitation replies all send, parse, check "success",
 * then redraw from the returned "result" array. The isPaused and toBeReloaded flags, the Handler
 * and the broadcast receiver decide whether a refresh runs now or waits for onStart.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvodex.casino.ChatActivity;
import com.telvodex.casino.EditPreferences;
import com.telvodex.casino.ScoreActivity;
import com.telvodex.common.BlueTask;
import com.telvodex.common.HttpRequest;
import com.telvodex.common.LTask;
import com.telvodex.common.MyJson;
import com.telvodex.common.Util;
import com.telvodex.domino.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MainActivity extends Activity {

  /**
   * Used only in onResume, to cancel the notification with id Util.NOTIFICATION once the list is
   * on screen.
   */
  private NotificationManager mNM;
  /**
   * Every request body is built from these preferences through Util.getLine. The last good list
   * reply is cached here under Util.SAVE_BONES.
   */
  protected SharedPreferences mPrefs;
  private ProgressBar mProgressBar;
  private IntentFilter ourintentfilter;

  /**
   * One progress dialog shared by every request path. Each path shows it before its task starts,
   * and its onPostExecute dismisses it if it is non-null, so a newer dialog replaces the reference
   * to an older one.
   */
  private ProgressDialog pd=null;
  /**
   * Non-null while an invitation dialog exists. launchInvite shows nothing while it is set. Only
   * respondInvitation's onPostExecute clears it, so one invitation is shown at a time.
   */
  private AlertDialog alert=null;
  /**
   * Starts true, is cleared in onResume and set in onPause. It decides whether a refresh runs at
   * once, whether a finished reload draws the table or only notifies, and whether broadcasts are
   * aborted.
   */
  private boolean isPaused=true;
  /**
   * Marks a refresh deferred while paused or asked for by a silent-reload broadcast. onStart
   * consumes it.
   */
  private boolean toBeReloaded=false;
  /**
   * Written by background doInBackground methods and read by the matching onPostExecute to build
   * the toast text.
   */
  private String error="";
  /**
   * True while the table holds a search placeholder row. addRowSearch sets it and fill clears it
   * first, so it reflects only the latest redraw. launchCreate refuses to start while it is true.
   */
  private boolean isSearching=false;
  
  /**
   * Receives MSG_REFRESH from the menu and from the broadcast receiver. It is created with the
   * no-argument constructor on the main thread, so messages run on the UI thread.
   */
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // While paused a refresh is only remembered, and onStart runs it later.
      if (isPaused)
      {
        switch (msg.what) {
          case Util.MSG_REFRESH:
            toBeReloaded=true;
          break;
        }      
      }
      else
      {
  
        switch (msg.what) {
        case Util.MSG_REFRESH:
          // After reloading, the same action is broadcast with MSG_SILENT_RELOAD so other
          // listening activities mark themselves for reload. This activity's receiver also gets
          // it, but only sets toBeReloaded instead of posting another refresh, so the broadcast
          // never loops back into reload().
          reload();
          //Broacast Action to other activities
          Intent i=new Intent(Util.ACTION);
          i.putExtra(Util.MSG, Util.MSG_SILENT_RELOAD);
          sendBroadcast(i);
          break; 
        }
      }
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bones_main);
    
    AdView adView = (AdView)this.findViewById(R.id.adView);
    adView.loadAd(new AdRequest());    
    
    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    
    // Item 0 opens the user search. Any other item starts a game against a random opponent.
    ImageButton createButton = (ImageButton) findViewById(R.id.button_create);
    createButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final CharSequence[] items = {"Search by Username", "Random Opponent"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Create a Game..");
        builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
             switch(item)
             {
             case 0:
                launchSearch();  
                break;
             default:
                launchCreate();  
                break;             
             }
          }
        });
          
        AlertDialog dlg = builder.create();
        dlg.show();
        
        
      }
    });
    
    ImageButton instructionButton = (ImageButton) findViewById(R.id.button_instruction);
    instructionButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Id 0 falls into the default branch of onCreateDialog, which builds the rules dialog.
        showDialog(0);
      }
    });

    ImageButton howtoButton = (ImageButton) findViewById(R.id.button_howto);
    howtoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Id 1 builds the how-to dialog in onCreateDialog.
        showDialog(1);
      }
    });
      
    mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
   
    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    
    // Priority 2 lets this receiver get an ordered broadcast ahead of lower-priority receivers,
    // which mainReceiver then stops while the activity is visible.
    ourintentfilter = new IntentFilter(Util.ACTION);
    ourintentfilter.setPriority(2);
    
    //To avoid ugly java error "android.app.IntentReceiverLeaked"
    try
    {
      // Unregistering first keeps the receiver from being registered twice. The
      // IllegalArgumentException thrown when it was not registered is ignored.
      unregisterReceiver(mainReceiver);
    }
    catch (IllegalArgumentException e)
    {
    }
    
    registerReceiver(mainReceiver, ourintentfilter);

    //Initially read json data from instance
    String line=mPrefs.getString(Util.SAVE_BONES, null);
    if (line != null)
    {
      JSONParser parser = new JSONParser();

      Object obj;
      try {
        obj = parser.parse(line);
        MyJson json = new MyJson((JSONObject) obj);
        JSONArray array=json.getArray("result");

        if (array != null)
        {
          long currentTime=getCurrentTime(json);
          fill(array,currentTime);
        }
      } catch (ParseException e1) {
      }
    }
   
    // Runs on every create, even when the cached list was drawn, to replace it with fresh data.
    reload();
  }

  @Override 
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main_menu, menu);
      return true;
  }
  
  @Override 
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      // Refresh goes through the handler rather than calling reload() directly, so the paused
      // check applies and other activities get the silent-reload broadcast.
      case R.id.refresh_id:
        mHandler.sendEmptyMessage(Util.MSG_REFRESH);
          return true;
      case R.id.quit_id:
        // Once the user has ticked the box in the quit dialog, HIDE_QUIT is true and quitting
        // skips the confirmation.
        if (mPrefs.getBoolean(Util.HIDE_QUIT, false))
          quit();
        else
          showDialog(2);
          return true;
      case R.id.preference_id:
        launchPreferences();
          return true;
      default:
          return super.onOptionsItemSelected(item);
      }
  }
   
  /**
   * Sends a request to URL_MUGGIN_ADD to start a game with a random opponent, but not while a
   * search row is already in the table.
   */
  private void launchCreate()
  {
    if (isSearching)
    {
      Util.alert(this, Util.TXT_SEARCH_DLG, "Oops");
    }
    else
    {
      pd = ProgressDialog.show(this, "", Util.WORKING, true);
  
      AsyncTask<Void,Void,MyJson> task=
        new AsyncTask<Void,Void,MyJson>()
      {
      
          @Override
          protected MyJson doInBackground(Void... arg0) {
              MyJson json;
              try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                String data=Util.getLine(prefs);
                
                String line=HttpRequest.send(Util.URL_MUGGIN_ADD, data);
  
                JSONParser parser = new JSONParser();
  
                Object obj = parser.parse(line);
                json=new MyJson((JSONObject)obj);
              }
              catch (Exception e)
              {
                // The exception message is kept so onPostExecute can toast it. A null result tells
                // onPostExecute the request failed.
                error=e.getMessage();
                json=null;
              }
              return json;
          }
  
          protected void onPostExecute(MyJson json) {
            if (pd != null)
              pd.dismiss();
            if (json != null)
            {
              // The outcome is read in order. A reply without "success" toasts "Server Error".
              // "success" other than "true" toasts errorText when "error" is "true" and errorText
              // exists, otherwise "Unknown Error". Only "true" triggers reload() to show the new
              // game.
              String success=json.getString("success");
              if (success != null)
              {
                if (!success.equalsIgnoreCase("true"))
                {
                  String error=json.getString("error");
                  String errorText=json.getString("errorText");
                  if (error != null && error.equalsIgnoreCase("true") && errorText != null)
                    Util.toast(MainActivity.this, errorText);
                  else
                    Util.toast(MainActivity.this, "Unknown Error");
                } else
                  reload();
              }
              else
                Util.toast(MainActivity.this, "Server Error"); 
            }
            else
              Util.toast(MainActivity.this, error); 
          }
          };
  
      task.execute();
    }
  }
  
  
  /**
   * Builds the rules dialog from the bone_rule layout. The Close listener is empty because
   * AlertDialog buttons dismiss the dialog by themselves.
   */
  private Dialog launchInstruction() {
    View view=LayoutInflater.from(this).inflate(R.layout.bone_rule, null);

    return new AlertDialog.Builder(this)
               .setTitle("Rules")
               .setCancelable(true)
               .setView(view)
               .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                 }
               })
               .create();
  }
  
  /**
   * Same form as the rules dialog but with the bone_howto layout and no title.
   */
  private Dialog launchHowto() {
    View view=LayoutInflater.from(this).inflate(R.layout.bone_howto, null);

    return new AlertDialog.Builder(this)
               .setCancelable(true)
               .setView(view)
               .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                 }
               })
               .create();
  }
  
  private void launchPreferences() {
    Intent i=new Intent(this,EditPreferences.class); 
    startActivity(i);
  }
  
  
  /**
   * Opens the score screen for one game and passes the URL it should read from.
   */
  private void launchScore(final String idgame)
  {  
      Intent i=new Intent(this,ScoreActivity.class); 
      i.putExtra("idgame", idgame);
      i.putExtra("url", Util.URL_BCORE_GET);
      startActivityForResult(i, Util.SCORE_RESULT);
  }
    
  
  /**
   * First fetches the game from URL_BONE_GET through BlueTask, then, in the taskToDo callback,
   * opens BoardActivity. The fetched line goes to the board as an extra, so the board starts with
   * data already loaded. If the try block throws UnsupportedEncodingException, the board is not
   * opened and nothing is shown.
   */
  private void launchGame(final String idgame,final String idplayer, final int chat)
  {  
    try
    {
      String data=Util.getLine(mPrefs, "idgame", idgame);
      BlueTask task=new BlueTask(this, Util.URL_BONE_GET, data);

      task.run(new LTask()
      {
        @Override
        public void taskToDo(String line)
        {
          Intent i=new Intent(MainActivity.this, BoardActivity.class); 
          i.putExtra("idgame", idgame);
          i.putExtra("idplayer", idplayer);
          i.putExtra("line", line);
          i.putExtra("chat", chat);        
          
          startActivityForResult(i, Util.BOARD_RESULT);      
        }
        
      });     
    }
    catch (UnsupportedEncodingException e)
    {
    }
  }
  
  private void launchSearch()  
  {
    Intent i=new Intent(this, SearchActivity.class); 
    startActivityForResult(i, Util.SEARCH_RESULT);
  }
  
  /**
   * Asks whether to accept an invitation. Yes sends response "1" and No sends "2" through
   * respondInvitation. The dialog cannot be cancelled, so one of the buttons must be pressed.
   * Invitations seen by later reloads while it is open are skipped because alert is still set.
   */
  private void launchInvite(final String inviteid, String inviteuser)
  {
    if (alert == null)
    {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(inviteuser + " has invited you to play. Do you accept?")
          .setCancelable(false)
          .setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                  dialog.cancel();
                  respondInvitation(inviteid, "1");
            }
          })
          .setNegativeButton("No", new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                   dialog.cancel();
                   respondInvitation(inviteid, "2");
              }
          });
      alert = builder.create();  
      alert.show();
    }
  }
  
  
  @Override
  protected void onDestroy() {
    super.onDestroy();

      // To avoid ugly java error "android.app.IntentReceiverLeaked"
      try
      {
        // Pairs with the registration in onCreate. A receiver that is no longer registered throws
        // IllegalArgumentException, which is ignored.
        unregisterReceiver(mainReceiver);      
      }
      catch (IllegalArgumentException e)
      {
      }
  }
   
  @Override
  protected void onStart() {
      super.onStart();
      // A refresh deferred while paused runs here. The reload's onPostExecute checks isPaused when
      // the reply arrives, not when reload() was called.
      if (toBeReloaded)
      {
        toBeReloaded=false;
        reload();
      }

      SharedPreferences.Editor ed=mPrefs.edit();
      // This flag is written every time the activity starts.
      ed.putBoolean(Util.SEND_NOTIFICATION, true);
      ed.commit();

  }
  
  @Override
  protected void onResume() {
    super.onResume();
    isPaused=false;
    // The list is visible now, so any notification this activity raised is removed.
    mNM.cancel(Util.NOTIFICATION);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    isPaused=true;
  }
    
  /**
   * Raises one notification for the first game that is waiting on this player and returns true,
   * otherwise returns false. A game qualifies when all players have joined and it is either
   * running with current == 1 or has over == 1 and next == 0. For example, ingame 2, num_players
   * 2, over 0, current 1 notifies. This is the same test fill() uses for its first block.
   */
  private boolean notifyTurn(JSONArray array)
  {
    boolean ans=false;
    int total = array.size();
    for (int i=0; i<total; i++)
    {
      JSONObject json = (JSONObject)array.get(i);
      MyJson obj=new MyJson(json);
      
      if (obj.getInt("ingame") == obj.getInt("num_players"))
      {
        if ( (obj.getInt("over") == 0 && obj.getInt("current") == 1)
               ||
             (obj.getInt("over") == 1 && obj.getInt("next") == 0) )
        {
          Util.showNotification(this, MainActivity.class);
          ans=true;
          break;
        }
      }     
    }   
    
    return ans;
  }
  
  /**
   * Fetches the full game list from URL_MUGGIN_GET. Shows the progress bar while the fetch runs.
   */
  private void reload()
  {
    if (mProgressBar != null)
      mProgressBar.setVisibility(View.VISIBLE);

    AsyncTask<Void,Void,MyJson> task=
      new AsyncTask<Void,Void,MyJson>()
    {
    
        @Override
        protected MyJson doInBackground(Void... params) {
            MyJson json;
            try {
              String data=Util.getLine(mPrefs);
              
              String line=HttpRequest.send(Util.URL_MUGGIN_GET, data);

              JSONParser parser = new JSONParser();

              // A non-object reply fails this cast. Like any parse error, it lands in the catch
              // and becomes the toast text.
              JSONObject json1 = (JSONObject) parser.parse(line);
              
              Object obj = json1.get("success");
              if (obj == null)
                throw new Exception("Server Error");
              else if ("true".equals(String.valueOf(obj)))
              {
                // Only a reply with success "true" is cached, so onCreate never redraws from an
                // error reply.
                SharedPreferences.Editor ed=mPrefs.edit();
                ed.putString(Util.SAVE_BONES, line);
                ed.commit();               
              }
              else
              {
                // Failure text is chosen in order. The server's errorText is used when "error" is
                // "true" and errorText exists, otherwise "Unknown Error". A reply without
                // "success" gives "Server Error".
                obj = json1.get("error");
                Object obj1 = json1.get("errorText");
                if (obj != null && "true".equals(String.valueOf(obj)) && obj1 != null)
                  throw new Exception(String.valueOf(obj1));
                else
                  throw new Exception("Unknown Error");
              }
              
              json=new MyJson(json1);
            }
            catch (Exception e)
            {
              error="Error file fetching data: " + e.getMessage();
              json=null;
            }
            return json;
        }

        protected void onPostExecute(MyJson json) {
          if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
          if (json != null)
          {
            JSONArray array=json.getArray("result");
            // An inviteid of 0 means no invitation is pending. If "result" is missing, neither the
            // table nor the invitation is handled.
            int inviteid=json.getInt("inviteid");
            
            if (array != null)
            {
              if (isPaused)
              {
                // While paused, at most one notification is raised. A turn notification wins, and
                // a pending invitation notifies only when no game did.
                if ( ! notifyTurn(array) && inviteid != 0)
                  Util.showNotification(MainActivity.this, MainActivity.class);
              }
              else
              {            
                // The server's "datecurrent" is used as now, so elapsed times compare against the
                // same clock that wrote the game dates.
                long currentTime=getCurrentTime(json);
                fill(array,currentTime);
                if (inviteid != 0)
                {
                  String user=json.getString("inviteuser");
                  String id=json.getString("inviteid");
                  launchInvite(id, user);
                }
              }                
            }
          }
          else                
            Util.toast(MainActivity.this, error); 
        }
        };

    task.execute();
    
  }

  /**
   * Rebuilds the whole table from the array in three sections: games waiting on this player, other
   * running games, and finished games. block1, block2 and block3 are the insertion indexes at the
   * end of each section. Sections are stacked in that order, so adding to an earlier section also
   * advances the later counters. For example, a pending game then an active one gives: pending
   * header at 0 and row at 1 (block2=block3=2). Then active header at 0 and row at 1 (block1=2,
   * block2=block3=4). The final order is active, pending, then the table's own header.
   */
  private void fill(JSONArray array, long currentTime)
  {
    isSearching=false;
    TableLayout.LayoutParams params = new TableLayout.LayoutParams();
    // Separators between rows in the same section are plain gray views 2 pixels high.
    params.height=2;
    
    TableLayout table = (TableLayout)findViewById(R.id.tableGames);
    LayoutInflater inflater = getLayoutInflater();
    int block1,block2,block3,total,row1,row2,row3,row4;
    block1=block2=block3=0;
    row1=R.layout.row1;
    row2=R.layout.row2;
    row3=R.layout.row3;
    row4=R.layout.row4;
    
    // Remove all but header
    table.removeViews(0,table.getChildCount()-1);
    
         
    total=array.size();
    //We have 3 block here
    //Block1: Active games
    //Block2: Pending games
    //Block3: Old games
    for (int i=0; i<total; i++)
    {
      JSONObject json = (JSONObject)array.get(i);
      MyJson obj=new MyJson(json);
      int over=obj.getInt("over");
      
      // over == 2 sends a game to the finished section. It starts with a header3 row when the
      // section is empty (block3 == block2), otherwise with a separator. Layout row3 is used for a
      // win and row4 otherwise.
      if (over == 2)
      {
        if (block3 > block2)
        {
          View v=new View(this);
          v.setBackgroundColor(Color.GRAY);
          table.addView(v, block3, params);
        }
        else
        {
          View v = inflater.inflate(R.layout.row_header3, table, false); 
          View row=v.findViewById(R.id.row1);
          table.addView(row, block3);
        }
        block3++;
        
        if(obj.getInt("win")==1)
          addRow3(table, inflater, obj, row3, block3, currentTime);
        else
          addRow3(table, inflater, obj, row4, block3, currentTime);
        block3++;
      }
      else if (obj.getInt("ingame") == obj.getInt("num_players"))
      {
        // Same waiting-on-you test as notifyTurn. Such games go to the first section and shift
        // both later sections down by two views each.
        if ( (obj.getInt("over") == 0 && obj.getInt("current") == 1)
                ||
             (obj.getInt("over") == 1 && obj.getInt("next") == 0) )
        {
          if (block1 > 0)
          {
            View v=new View(this);
            v.setBackgroundColor(Color.GRAY);
            table.addView(v, block1, params);
          }
          else
          {
            View v = inflater.inflate(R.layout.row_header1, table, false); 
            View row=v.findViewById(R.id.row1);
            table.addView(row, block1);
          }
          block1++;
          block2++;
          block3++;
          addRow1(table, inflater, obj, row1, block1, currentTime);
          block1++;
          block2++;
          block3++;
        }
        else
        {
          if (block2 > block1)
          {
            View v=new View(this);
            v.setBackgroundColor(Color.GRAY);
            table.addView(v, block2, params);
          }
          else
          {
            View v = inflater.inflate(R.layout.row_header2, table, false); 
            View row=v.findViewById(R.id.row1);
            table.addView(row, block2);
          }
          block2++;
          block3++;
          addRow2(table, inflater, obj, row2, block2, currentTime);
          block2++;
          block3++;
        }
      }
      else if (obj.getInt("ingame") < obj.getInt("num_players"))
      {
          if (block1 > 0)
          {
            View v=new View(this);
            v.setBackgroundColor(Color.GRAY);
            table.addView(v, 1, params);
          }
          else
          {
            View v = inflater.inflate(R.layout.row_header1, table, false); 
            View row=v.findViewById(R.id.row1);
            table.addView(row, block1);
          }
          block1++;
          block2++;
          block3++;
          addRowSearch(table, inflater, row1, 1);
          block1++;
          block2++;
          block3++;
      }      
      else
      {
        // Any other case, with more joined than seats, falls into the pending section like a
        // running game.
        if (block2 > block1)
        {
          View v=new View(this);
          v.setBackgroundColor(Color.GRAY);
          table.addView(v, block2, params);
        }
        else
        {
          View v = inflater.inflate(R.layout.row_header2, table, false); 
          View row=v.findViewById(R.id.row1);
          table.addView(row, block2);
        }
        block2++;
        block3++;
        addRow2(table, inflater, obj, row2, block2, currentTime);
        block2++;
        block3++;
      }
    }
  }

  /**
   * Fills one row of the first section. The opponent name is cut to 10 characters plus "..", so a
   * 12-character name keeps its first 10. An empty or missing "points" value shows as "0". The
   * row's tag holds obj so the click listener can read idgame, opponentid and chat back from the
   * row.
   */
  private void addRow1(TableLayout table, LayoutInflater inflater,
                       MyJson obj, int layout, int index, long currentTime)
  {
    String opponent=obj.getString("opponentusername");
    if (opponent.length() > 10)
      opponent=opponent.substring(0,10)+"..";
    String num_players=obj.getString("num_players");
    String max_points=obj.getString("max_points");
    String suite=obj.getString("suite");
    int chat=obj.getInt("chat");
    String points=obj.getString("points");
    if (points == null || points.length() == 0)
      points="0";
    View v = inflater.inflate(layout, table, false);
    View row=v.findViewById(R.id.row1);
    row.setTag(obj);
    row.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          MyJson o= (MyJson)v.getTag();
          String idgame=o.getString("idgame");
          String idplayer=o.getString("opponentid");
          int chat=o.getInt("chat");

          launchGame(idgame, idplayer, chat);
        }
    });
    TextView text; 
    text=(TextView)row.findViewById(R.id.row_count);
    text.setText(opponent);
    
    String start_date="";
    String elapsed="No moves yet";
    try
    {
      // Dates are read as "yyyy-MM-dd HH:mm:ss" in the device zone and shown as "MMMM d, h:mm a".
      // A parse failure leaves the "Started" text empty and keeps "No moves yet".
      SimpleDateFormat parse=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      parse.setTimeZone(TimeZone.getDefault());
      SimpleDateFormat formatter=new SimpleDateFormat("MMMM d, h:mm a");
      String dateTime=obj.getString("datecreated");
      Date parsed=parse.parse(dateTime);

      start_date=formatter.format(parsed);
      
      // A null "dateended" means no move has been made, so the default text stays.
      dateTime=obj.getString("dateended");
      if (dateTime != null)
      {
        long startTime=parse.parse(dateTime).getTime();
        elapsed="Last move "+getElapsed(startTime, currentTime)+" ago";
      }
    }
    catch (java.text.ParseException e)
    {
    }
    text=(TextView)row.findViewById(R.id.row_text1);
    text.setText("Started "+start_date);    

    String str=num_players+" players"+"   "+"Double-"+suite;    
    text=(TextView)row.findViewById(R.id.row_text2);
    text.setText(str);

    text=(TextView)row.findViewById(R.id.row_text3);
    text.setText(elapsed);

    text=(TextView)row.findViewById(R.id.row_text4);
    text.setText(points);
    
    text=(TextView)row.findViewById(R.id.row_text5);
    text.setText(max_points);
    
    // The chat icon shows only when chat is 1.
    if (chat != 1)
    {
      ImageView img=(ImageView)row.findViewById(R.id.img_chat);
      img.setVisibility(View.GONE);
    }
    table.addView(row, index);
  }    

  /**
   * Same layout and click behavior as addRow1, for the pending section.
   */
  private void addRow2(TableLayout table, LayoutInflater inflater,
                         MyJson obj, int layout, int index, long currentTime)
  {
    String opponent=obj.getString("opponentusername");
    if (opponent.length() > 10)
      opponent=opponent.substring(0,10)+"..";
    String num_players=obj.getString("num_players");
    String max_points=obj.getString("max_points");
    String suite=obj.getString("suite");
    int chat=obj.getInt("chat");

    String points=obj.getString("points");
    if (points == null || points.length() == 0)
      points="0";

    View v = inflater.inflate(layout, table, false);
    View row=v.findViewById(R.id.row1);
    row.setTag(obj);
    row.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          MyJson o= (MyJson)v.getTag();
          String idgame=o.getString("idgame");
          String idplayer=o.getString("opponentid");
          int chat=o.getInt("chat");

          launchGame(idgame, idplayer, chat);
        }
    });
    TextView text; 
    text=(TextView)row.findViewById(R.id.row_count);
    text.setText(opponent);
    
    String start_date="";
    String elapsed="No moves yet";
    try
    {
      SimpleDateFormat parse=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      parse.setTimeZone(TimeZone.getDefault());
      SimpleDateFormat formatter=new SimpleDateFormat("MMMM d, h:mm a");
      String dateTime=obj.getString("datecreated");
      Date parsed=parse.parse(dateTime);

      start_date=formatter.format(parsed);
      
      dateTime=obj.getString("dateended");
      if (dateTime != null)
      {
        long startTime=parse.parse(dateTime).getTime();
        elapsed="Last move "+getElapsed(startTime, currentTime)+" ago";
      }
      else if (obj.getInt("ingame") < obj.getInt("num_players"))
        elapsed="Searching for opponent";
    }
    catch (java.text.ParseException e)
    {
    }
    text=(TextView)row.findViewById(R.id.row_text1);
    text.setText("Started "+start_date);    
    
    String str=num_players+" players"+"   "+"Double-"+suite;    
    text=(TextView)row.findViewById(R.id.row_text2);
    text.setText(str);

    text=(TextView)row.findViewById(R.id.row_text3);
    text.setText(elapsed);
    
    text=(TextView)row.findViewById(R.id.row_text4);
    text.setText(points);
    
    text=(TextView)row.findViewById(R.id.row_text5);
    text.setText(max_points);
    
    if (chat != 1)
    {
      ImageView img=(ImageView)row.findViewById(R.id.img_chat);
      img.setVisibility(View.GONE);
    }

    table.addView(row, index);
  }    

  /**
   * Fills a finished-game row. A tap opens the board, and a long press offers score, chat,
   * re-match and delete.
   */
  private void addRow3(TableLayout table, LayoutInflater inflater,
                         MyJson obj, int layout, int index, long currentTime)
  {
    String opponent=obj.getString("opponentusername");
    String num_players=obj.getString("num_players");
    String max_points=obj.getString("max_points");
    String suite=obj.getString("suite");
    int chat=obj.getInt("chat");

    String points=obj.getString("points");
    if (points == null || points.length() == 0)
      points="0";

    View v = inflater.inflate(layout, table, false); 
    View row=v.findViewById(R.id.row1);
    row.setTag(obj);
    row.setLongClickable(true);
    row.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          MyJson o= (MyJson)v.getTag();
          String idgame=o.getString("idgame");
          String idplayer=o.getString("opponentid");
          int chat=o.getInt("chat");

          launchGame(idgame, idplayer, chat);
        }
    });
    row.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          MyJson o= (MyJson)v.getTag();
          String opponent=o.getString("opponentusername");
          final String idgame=o.getString("idgame");
          final String idplayer=o.getString("opponentid");
          
          // Item positions matter. The switch below maps 0 to score, 1 to chat, 2 to re-match and
          // any other item to delete.
          final CharSequence[] items = {"Score Table", "Chat", "Re-Match", "Delete"};
          if (opponent.length() > 10)
            opponent=opponent.substring(0,10)+"..";
          final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
          builder.setTitle("Bones with " + opponent);
          builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
               switch(item)
               {
               case 0: 
                  launchScore(idgame);
                  break;
               case 1:
                  launchChat(idgame);
                  break;
               case 2:
                  // Re-match invites the same opponent id. The progress dialog is shown before
                  // execute so the task's onPostExecute has one to dismiss.
                  AsyncTask<Void,Void,MyJson> task=getInviteTask(idplayer);
  
                  pd = ProgressDialog.show(MainActivity.this, "", Util.WORKING, true);
  
                  task.execute();
                  break;  
               default:
                  deleteOld(idgame);
                  break;              
               }
            }
          });
            
          AlertDialog dlg = builder.create();
          dlg.show();
          return true;
        }
    });    
    TextView text; 
    text=(TextView)row.findViewById(R.id.row_count);
    
    // The result line adds "You beat " or " beat you", so the name is cut to 8 characters here
    // instead of the 10 used in the menu title.
    if (opponent.length() > 8)
      opponent=opponent.substring(0,8)+"..";
    
    if(obj.getInt("win")==1)
      text.setText("You beat "+opponent);
    else
      text.setText(opponent+" beat you");
    
    String start_date="";
    String elapsed="";
    try
    {
      SimpleDateFormat parse=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      parse.setTimeZone(TimeZone.getDefault());
      SimpleDateFormat formatter=new SimpleDateFormat("MMMM d, h:mm a");
      String dateTime=obj.getString("datecreated");
      Date parsed=parse.parse(dateTime);

      start_date=formatter.format(parsed);
      
      dateTime=obj.getString("dateended");
      // "dateended" is parsed without a null check. If parsing throws ParseException, elapsed
      // stays empty.
      long startTime=parse.parse(dateTime).getTime();
      elapsed=getElapsed(startTime, currentTime);

    }
    catch (java.text.ParseException e)
    {
    }
    text=(TextView)row.findViewById(R.id.row_text1);
    text.setText("Started "+start_date);    
    
    String str=num_players+" players"+"   "+"Double-"+suite;    
    text=(TextView)row.findViewById(R.id.row_text2);
    text.setText(str);
    
    text=(TextView)row.findViewById(R.id.row_text3);
    text.setText("Last move "+elapsed+" ago");
    
    text=(TextView)row.findViewById(R.id.row_text4);
    text.setText(points);
    
    text=(TextView)row.findViewById(R.id.row_text5);
    text.setText(max_points);
    
    if (chat != 1)
    {
      ImageView img=(ImageView)row.findViewById(R.id.img_chat);
      img.setVisibility(View.GONE);
    }

    table.addView(row, index);
  }    

  /**
   * Adds the placeholder row for a game still waiting for an opponent. It hides every field but
   * the title and description, along with the chat icon and the color side bar. It has no tag or
   * click listener. It sets isSearching so launchCreate refuses while it is shown.
   */
  private void addRowSearch(TableLayout table, LayoutInflater inflater,
                       int layout, int index)
  {
    isSearching=true;
    String desc=Util.TXT_SEARCH;
    View v = inflater.inflate(layout, table, false);
    View row=v.findViewById(R.id.row1);
    TextView text; 
    
    text=(TextView)row.findViewById(R.id.row_count);
    text.setText("Searching for opponent");
    
    
    text=(TextView)row.findViewById(R.id.row_text1);
    text.setText(desc);    
    
    text=(TextView)row.findViewById(R.id.row_text2);
    text.setVisibility(View.GONE);
    
    text=(TextView)row.findViewById(R.id.row_text3);
    text.setVisibility(View.GONE);
    
    text=(TextView)row.findViewById(R.id.row_text4);
    text.setVisibility(View.GONE);
    
    text=(TextView)row.findViewById(R.id.row_text5);
    text.setVisibility(View.GONE);
    
    ImageView img=(ImageView)row.findViewById(R.id.img_chat);
    img.setVisibility(View.GONE);
    
    LinearLayout l=(LinearLayout) row.findViewById(R.id.row_side);
    // Hide color coded side
    l.setVisibility(View.GONE);
    
    table.addView(row, index);
  }
  
  /**
   * Turns a millisecond gap into one whole unit, truncating at each step. For example, 9,000,000
   * ms gives 9000 s, then 150 minutes, then "2 hours". A start later than currentTime gives a
   * negative count shown as seconds.
   */
  private String getElapsed(long startTime, long currentTime)
  {
    long diff;
    String s;
    
    diff=(currentTime-startTime)/1000;
    if (diff < 60)
      s=diff+" seconds";
    else if ((diff=diff/60) < 60)
      s=diff+" minutes";
    else if ((diff=diff/60) < 24)
      s=diff+" hours";
    else
    {
      diff=diff/24;
      s=diff+" days";
    }

    return s;
  }
  
  /**
   * Deletes one finished game through URL_MUGGIN_DELETE and redraws from the list in the reply.
   * The cached reply under SAVE_BONES is not rewritten here, so it changes only at the next
   * successful reload.
   */
  private void deleteOld(final String idgame)
  {
    pd = ProgressDialog.show(MainActivity.this, "", Util.WORKING, true);
    
    AsyncTask<Void,Void,MyJson> task=
      new AsyncTask<Void,Void,MyJson>()
    {
    
        @Override
        protected MyJson doInBackground(Void... params) {
            MyJson json;
            try {
              String data=Util.getLine(mPrefs, "idgame", idgame);
              
              String line=HttpRequest.send(Util.URL_MUGGIN_DELETE, data);
  
              JSONParser parser = new JSONParser();
  
              JSONObject json1 = (JSONObject) parser.parse(line);
              Object obj = json1.get("success");
              if (obj == null)
                throw new Exception("Server Error");
              else if (!"true".equals(String.valueOf(obj)))
              {
                obj = json1.get("error");
                Object obj1 = json1.get("errorText");
                if (obj != null && "true".equals(String.valueOf(obj)) && obj1 != null)
                  throw new Exception(String.valueOf(obj1));
                else
                  throw new Exception("Unknown Error");
              }
              
              json=new MyJson(json1);
            }
            catch (Exception e)
            {
              error="Error file fetching data: " + e.getMessage();
              json=null;
            }
            return json;
        }

        protected void onPostExecute(MyJson json) {
          if (pd != null)
            pd.dismiss();
          if (json != null)
          {
            JSONArray array=json.getArray("result");
            
            if (array != null)
            {
              long currentTime=getCurrentTime(json);
              fill(array, currentTime);
            }
          }
          else                
            Util.toast(MainActivity.this, error); 
        }
        };

    task.execute();
  }
  
  /**
   * Uses the server's "datecurrent" as now. It falls back to the device clock when the field is
   * missing or does not parse.
   */
  private long getCurrentTime(MyJson json)
  {
    long ans=System.currentTimeMillis();
    
    try
    {
      SimpleDateFormat parse=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      parse.setTimeZone(TimeZone.getDefault());
      String dateTime=json.getString("datecurrent");
      if (dateTime != null)
      {
        Date parsed=parse.parse(dateTime);
        ans=parsed.getTime();
      }  
    }
    catch (java.text.ParseException e)
    {
    }
    
    return ans;
  }

  /**
   * Reads the message on a new thread. A missing extra (-1) is ignored. A silent reload only sets
   * toBeReloaded, and other codes go to mHandler, which runs them on the UI thread. The abort
   * check reads isPaused at receive time. While the activity is visible, an ordered broadcast
   * stops here so lower-priority receivers do not act on it too.
   */
  private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) 
    {
      Runnable r = new Runnable() {
        public void run() {
          int message=intent.getIntExtra(Util.MSG, -1);
          if (message != -1)
          {
            if (message == Util.MSG_SILENT_RELOAD)
              toBeReloaded=true;
            else
              mHandler.sendEmptyMessage(message);
          }
        }
      };
      new Thread(r).start(); 
      if (!isPaused && mainReceiver.isOrderedBroadcast())
      { 
          mainReceiver.abortBroadcast(); 
      } 
    }
  };
    
  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialogs shown through showDialog are created once per id and reused afterwards. So the quit
    // dialog keeps its checkbox state between showings.
    switch (id)
    {
    case 1:
      return launchHowto();
    case 2:
      return launchQuit();
    default:
      return launchInstruction();
    }
  }

  /**
   * Opens chat for one game and passes the chat URLs and the banner drawable the chat screen
   * should use.
   */
  private void launchChat(String idgame)
  {  
      Intent i=new Intent(this,ChatActivity.class); 
      i.putExtra("idgame", idgame);
      i.putExtra("url_add", Util.URL_BHAT_ADD);
      i.putExtra("url_get", Util.URL_BHAT_GET);
      i.putExtra("chat_view", R.drawable.bones_banner_simple);
      startActivityForResult(i, Util.CHAT_RESULT);
  }
  
  /**
   * Sends the answer to an invitation, inviteid and response joined by "&", to URL_MUGGIN_RESPOND.
   */
  private void respondInvitation(final String inviteid, final String response)
  {
    pd = ProgressDialog.show(this, "", Util.WORKING, true);

    AsyncTask<Void,Void,MyJson> task=
      new AsyncTask<Void,Void,MyJson>()
    {
    
        @Override
        protected MyJson doInBackground(Void... params) {
            MyJson json;
            try {
              String data=Util.getLine(mPrefs, "inviteid", inviteid);
              data+="&"+Util.getLine("response", response);
              
              String line=HttpRequest.send(Util.URL_MUGGIN_RESPOND, data);
  
              JSONParser parser = new JSONParser();
  
              JSONObject json1 = (JSONObject) parser.parse(line);
              Object obj = json1.get("success");
              if (obj == null)
                throw new Exception("Server Error");
              else if (!"true".equals(String.valueOf(obj)))
              {
                obj = json1.get("error");
                Object obj1 = json1.get("errorText");
                if (obj != null && "true".equals(String.valueOf(obj)) && obj1 != null)
                  throw new Exception(String.valueOf(obj1));
                else
                  throw new Exception("Unknown Error");
              }
              
              json=new MyJson(json1);
            }
            catch (Exception e)
            {
              error="Error file fetching data: " + e.getMessage();
              json=null;
            }
            return json;
        }

        protected void onPostExecute(MyJson json) {
          if (pd != null)
            pd.dismiss();
          // Cleared before checking the result, even on failure, so a later reload can show the
          // next invitation.
          alert=null;
          if (json != null)
          {
            JSONArray array=json.getArray("result");
            
            if (array != null)
            {
              long currentTime=getCurrentTime(json);
              fill(array, currentTime);
              // The reply may carry another pending invitation, which is offered right away.
              int inviteid=json.getInt("inviteid");
              if (inviteid != 0)
              {
                String user=json.getString("inviteuser");
                String id=json.getString("inviteid");
                launchInvite(id, user);
              }
            }
          }
          else                
            Util.toast(MainActivity.this, error); 

        }
        };

    task.execute();    
  }
  
  /**
   * Returns an unstarted task that invites idplayer through URL_MUGGIN_INVITE. The caller must
   * show pd before execute. On success it only dismisses the dialog and does not redraw the table.
   */
  private AsyncTask<Void,Void,MyJson> getInviteTask(final String idplayer)
  {  
      return new AsyncTask<Void,Void,MyJson>()
      {
      
          @Override
          protected MyJson doInBackground(Void... arg0) {
              MyJson json;
              try {
                String data=Util.getLine(mPrefs, "idplayer", idplayer);
                
                String line=HttpRequest.send(Util.URL_MUGGIN_INVITE, data);
  
                JSONParser parser = new JSONParser();
  
                JSONObject json1 = (JSONObject) parser.parse(line);
                Object obj = json1.get("success");
                if (obj == null)
                  throw new Exception("Server Error");
                else if (!"true".equals(String.valueOf(obj)))
                {
                  obj = json1.get("error");
                  Object obj1 = json1.get("errorText");
                  if (obj != null && "true".equals(String.valueOf(obj)) && obj1 != null)
                    throw new Exception(String.valueOf(obj1));
                  else
                    throw new Exception("Unknown Error");
                }
  
                json=new MyJson(json1);
              }
              catch (Exception e)
              {
                error="Error file fetching data: " + e.getMessage();
                json=null;
              }
              return json;
          }
  
          protected void onPostExecute(MyJson json) {
            if (pd != null)
              pd.dismiss();
            if (json == null)
            Util.toast(MainActivity.this, error); 
          }
        };
  }

  private void quit()
  {
    // Both flags are committed before finish(), so they are stored by the time the activity
    // closes.
    SharedPreferences.Editor ed=mPrefs.edit();
    ed.putBoolean(Util.QUIT, true);
    ed.putBoolean(Util.QUIT_LOBBY, false);
    ed.commit();   
    setResult(Util.RESULT_QUIT);
    finish();    
  }
  
  /**
   * Builds the quit confirmation. Ticking the box stores HIDE_QUIT before quitting, so later quits
   * from the menu skip this dialog. The dialog cannot be cancelled, and No only closes it.
   */
  private Dialog launchQuit() {
    View view=LayoutInflater.from(this).inflate(R.layout.quit, null);
    final CheckBox mCheckbox=(CheckBox)view.findViewById(R.id.cb_quit);
    return new AlertDialog.Builder(this)
               .setCancelable(false)
               .setView(view)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                   if (mCheckbox.isChecked())
                   {
                     SharedPreferences.Editor ed=mPrefs.edit();
                     ed.putBoolean(Util.HIDE_QUIT, true);
                     ed.commit(); 
                   }
                   quit();
                 }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                   return;
                 }
               })
               .create();
  }
 
}
