/*
 * Shared helpers and constants for the app: dialogs and toasts for user feedback, URL-encoded form
 * bodies that carry the user's credentials, a background HTTP call that checks a JSON
 * success/error envelope, and a turn notification. Callers build a request body with a getLine
 * overload and send it to one of the URL constants, either through doTask or directly with
 * HttpRequest as the receivers do. doTask runs the request off the UI thread and returns either
 * the parsed result or an error toast on the UI thread. showNotification reads the
 * SEND_NOTIFICATION preference to decide on sound or vibration, then clears it after posting.
 */
package com.telvodex.common;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.telvodex.domino.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Util{
  public final static String APP_PCK = "com.telvodex.domino";
  public final static String PERMISSION = "com.telvodex.domino.permission.PULPA";
  /**
   * Used as the action of the refresh broadcast; it has the same text as
   * Manifest.permission.cubanDominoes.
   */
  public final static String ACTION = "com.telvodex.domino.permission.cubanDominoes";
  /**
   * Extra key under which an int MSG_* code travels in that broadcast.
   */
  public final static String MSG = "MESSAGE";

  /**
   * One fixed id for every notify call, so a new turn notification replaces the previous one
   * instead of stacking.
   */
  public static int NOTIFICATION = R.string.service_started;

  /**
   * Read only by the no-argument getLine; while empty it sends "username=&userpass=".
   */
  public static String username = "";
  public static String userpass = "";

  public static float WALL_GAP = 6;
  public static float WALL_GAP_VER = 2.5f;
  public static float WALL_GAP_HOR = 2.5f;

  /**
   * The listener does nothing, so pressing "Close" only dismisses the dialog.
   */
  public static void alert(Context context, String error){
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
      public void onClick(DialogInterface dialog, int whichButton){
      }
    };
    alert(context, error, listener);
  }
  public static void alert(Context context, String msg, String title){
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
      public void onClick(DialogInterface dialog, int whichButton){
      }
    };
    alert(context, msg, title, "Close", listener);
  }
  /**
   * Fixes the title to "Error" and the button text to "Close".
   */
  public static void alert(Context context, String error, DialogInterface.OnClickListener listener){
    alert(context, error, "Error", "Close", listener);
  }
  /**
   * The single button is set as the negative button, and the dialog dismisses itself after the
   * listener runs; the context has to be one that can show a dialog.
   */
  public static void alert(Context context, String msg, String title, String btnTxt, DialogInterface.OnClickListener listener){
    AlertDialog.Builder alert = new AlertDialog.Builder(context);
    alert.setTitle(title);
    alert.setMessage(msg);
    alert.setNegativeButton(btnTxt, listener);
    alert.show();
  }

  /**
   * Key and value are percent-encoded separately, so reserved characters cannot split the pair;
   * for example, ("user name", "a&b") gives "user+name=a%26b".
   */
  public static String getLine(String key, String value) throws UnsupportedEncodingException{
    return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
  }

  /**
   * The int is turned into decimal text first, so 42 becomes "key=42".
   */
  public static String getLine(String key, int value) throws UnsupportedEncodingException{
    return getLine(key, String.valueOf(value));
  }

  /**
   * Credentials always come first, giving "username=..&userpass=..&key=value".
   */
  public static String getLine(SharedPreferences prefs, String key, String value) throws UnsupportedEncodingException{
    return getLine(prefs) + "&" + getLine(key, value);
  }
  //SENDING USER CREDENTIALS
  public static String getLine(SharedPreferences prefs) throws UnsupportedEncodingException{
    String username = prefs.getString("username", "");
    String userpass = prefs.getString("userpass", "");
    String data = getLine("username", username);
           data += "&" + getLine("userpass", userpass);
    return  data;
  }

  /**
   * Same layout as the preference version, but it takes the values from the static username and
   * userpass fields.
   */
  public static String getLine() throws UnsupportedEncodingException{
    String data = getLine("username", username);
           data += "&" + getLine("userpass", userpass);
    return  data;
  }
  
  public static void toast(Context context, String text){
    Toast msg = Toast.makeText(context, text,  Toast.LENGTH_LONG);
    // Centred, with the default offsets halved.
    msg.setGravity(Gravity.CENTER,msg.getXOffset()/2,msg.getYOffset()/2);
    msg.show();
  }

  /**
   * Each call builds a new AsyncTask, because one AsyncTask instance can be executed only once.
   * The request and parsing run in the background. onPostExecute then runs on the UI thread and
   * either hands the result to itask or shows the error as a toast. For example,
   * {"success":false,"error":true,"errorText":"Bad login"} shows "Bad login".
   */
  public static void doTask(
    final Context context,
    final String url,
    final String data,
    final ITask itask
  ){
    AsyncTask<Void, Void, MyJson> task = new AsyncTask<Void, Void, MyJson>(){
      // error text, shown on the UI thread once the task is done
      private String errorMessage = null;

      @Override
      protected MyJson doInBackground(Void... params){
        MyJson json = null;
        try{
          String line = HttpRequest.send(url, data);
          JSONParser parser = new JSONParser();
          // Parse errors, and a top-level array that fails this cast, are caught below and
          // reported through errorMessage.
          JSONObject json_aux = (JSONObject) parser.parse(line);
          Object success = json_aux.get("success");
          // A reply without a "success" key is reported as "Server Error".
          if(success == null){
            throw new Exception("Server Error");
          }
          // Comparing the text lets both a JSON boolean true and the string "true" pass.
          if(!"true".equals(String.valueOf(success))){
            Object error = json_aux.get("error");
            Object errorText = json_aux.get("errorText");
            // Only error == true with an errorText present surfaces the server's own text; any
            // other failed reply becomes "Unknown Error".
            if(error == null || !"true".equals(String.valueOf(error)) || errorText == null){
              throw new Exception("Unknown Error");
            }
            throw new Exception(String.valueOf(errorText));
          }
          json = new MyJson(json_aux);
        }catch(Exception e){
          errorMessage = e.getMessage();
          json = null;
        }

        return json;
      }

      @Override
      protected void onPostExecute(MyJson json){
        // json is non-null only after the envelope reported success, so taskToDo never receives a
        // failed reply.
        if(json != null){
          itask.taskToDo(json);
        }else{
          toast(context, errorMessage);
        }
      }
    };
    task.execute();
  }

  public static void showNotification(Context context, Class c){
    //Create a new PendingIntent and add it to the Notification
    String text = "It's your turn";
    Notification notification = new Notification(R.drawable.stat, text, System.currentTimeMillis());
    Intent notificationIntent = new Intent(context, c);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    notification.setLatestEventInfo(context, context.getText(R.string.service_label), text, contentIntent);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Sound or vibration is added only when the vibrate preference is on and SEND_NOTIFICATION is
    // still true. That flag defaults to true, so the first notification can be audible.
    boolean isV = prefs.getBoolean("key_pref_vibrate", false);
    boolean sendNotification = prefs.getBoolean(SEND_NOTIFICATION, true);
    if(isV && sendNotification){
      AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      // Vibrate mode gives no delay and a 300 ms buzz; normal mode plays the bundled ring
      // resource; silent mode adds neither.
      if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
        notification.vibrate = new long[] { 0, 300 };
      }else
      if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
        notification.sound = Uri.parse("android.resource://" + APP_PCK + "/" + R.raw.ring);
      }
    }

    // Get a reference to the NotificationManager
    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    //Tell the NotificationManager to show the Notification
    mNM.notify(NOTIFICATION, notification);

    // The flag is cleared after every post, so later notifications are silent until other code
    // sets it true again; commit writes synchronously, so an immediate next call already sees
    // false.
    SharedPreferences.Editor ed = prefs.edit();
    ed.putBoolean(SEND_NOTIFICATION, false);
    ed.commit();
  }

  /**
   * SAVE_BONES and SAVE_CUBAN hold the raw server replies stored by NotificationReceiver.check; a
   * true QUIT makes its reload do nothing.
   */
  public static final String SAVE_BONES = "instance_bones";
  public static final String QUIT		= "quit";
  public static final String HIDE_QUIT	= "hide_quit";
  public static final String QUIT_LOBBY	= "quit_lobby";
  public static final String HIDE_INVITE = "hide_invite";
  public static final String SAVE_CUBAN = "instance_cuban";
  public static final String SEND_NOTIFICATION = "send_notification";

  public final static int CREATE_RESULT   = 1;
  public final static int JOIN_RESULT   = 2;
  public final static int BOARD_RESULT  = 3;
  public final static int SCORE_RESULT  = 4;
  public final static int LOGIN_RESULT  = 5;
  public final static int CHAT_RESULT   = 6;
  public final static int MAIN_CUBAN_RESULT   = 7;

  public final static int SEARCH_RESULT = 8;
  /**
   * RESULT_QUIT shares the value 1 with CREATE_RESULT, so the two cannot be told apart by number
   * alone.
   */
  public final static int RESULT_QUIT   = 1;

  /**
   * Codes sent under the MSG extra; the numbers do not follow declaration order, and
   * NotificationReceiver acts only on MSG_REFRESH.
   */
  public final static int MSG_PASS_TURN     = 1;
  public final static int MSG_ROUND_OVER    = 2;
  public final static int MSG_RESIGN        = 8;
  public final static int MSG_GAME_OVER     = 6;
  public final static int MSG_REFRESH 		    = 3;
  public final static int MSG_START         = 4;
  public final static int MSG_SILENT_RELOAD = 5;
  public final static int MSG_SPLASH        = 7;

  public final static String TXT_SEARCH =
    "Feel free to close the app. We will let you know when an opponent for you is found.";
  public final static String TXT_SEARCH_DLG =
    "You are already searching for an opponent. As soon one find is found, you be joined into that game.";

  //tile urls
  public final static String URL_TILE_GET = "http://www.game-server.example/tile/get";
  public final static String URL_TILE_PLAY = "http://www.game-server.example/tile/play";
  public final static String URL_TILE_PASS = "http://www.game-server.example/tile/pass";

  // bone urls
  public final static String URL_BONE_GET  = "http://www.game-server.example/bone/get";
  public final static String URL_BONE_PLAY = "http://www.game-server.example/bone/play";
  public final static String URL_BONE_PASS = "http://www.game-server.example/bone/pass";

  //game urls
  public final static String URL_GAME         = "http://www.game-server.example/game";
  public final static String URL_GAME_GET     = "http://www.game-server.example/game/get";
  public final static String URL_GAME_INVITE  = "http://www.game-server.example/game/invite";
  public final static String URL_GAME_RESPOND = "http://www.game-server.example/game/respond";
  public final static String URL_GAME_DELETE  = "http://www.game-server.example/game/delete";
  public final static String URL_GAME_RESUME  = "http://www.game-server.example/game/resume";
  public final static String URL_GAME_OVER    = "http://www.game-server.example/game/over";
  public final static String URL_GAME_GETS    = "http://www.game-server.example/game/gets";
  public final static String URL_GAME_ADD_CPU    = "http://www.game-server.example/game/addcpu";
  public final static String URL_GAME_CHAMPION   = "http://www.game-server.example/game/allover";
  public final static String URL_GAME_ADD_RANDOM = "http://www.game-server.example/game/addrandom";

  public final static String URL_BCORE_DUEL   = "http://www.game-server.example/bcore/duel";
  public final static String URL_BCORE_GET    = "http://www.game-server.example/bcore/get";
  public final static String URL_SCORE_GET    = "http://www.game-server.example/score/get";

  //muggin urls
  public final static String URL_MUGGIN         = "http://www.game-server.example/muggin";
  public final static String URL_MUGGIN_ADD     = "http://www.game-server.example/muggin/add";
  public final static String URL_MUGGIN_GET     = "http://www.game-server.example/muggin/get";
  public final static String URL_MUGGIN_INVITE  = "http://www.game-server.example/muggin/invite";
  public final static String URL_MUGGIN_RESPOND = "http://www.game-server.example/muggin/respond";
  public final static String URL_MUGGIN_OVER    = "http://www.game-server.example/muggin/over";
  public final static String URL_MUGGIN_DELETE  = "http://www.game-server.example/muggin/delete";
  public final static String URL_MUGGIN_RESIGN  = "http://www.game-server.example/muggin/resign";
  public final static String URL_MUGGIN_RESUME  = "http://www.game-server.example/muggin/resume";
  public final static String URL_MUGGIN_CHAMPION   = "http://www.game-server.example/muggin/allover";
  public final static String URL_MUGGIN_FINAL_MSG  = "http://www.game-server.example/muggin/finalmsg";

  //chat urls
  public final static String URL_CHAT_ADD = "http://www.game-server.example/chat/add";
  public final static String URL_CHAT_GET = "http://www.game-server.example/chat/get";

  //bone chat urls
  public final static String URL_BHAT_ADD = "http://www.game-server.example/bhat/add";
  public final static String URL_BHAT_GET = "http://www.game-server.example/bhat/get";

  //sasuke urls
  public final static String URL_SASUKE_REGIST = "http://www.game-server.example/pulpa/register";
  public final static String URL_SASUKE_LOGIN  = "http://www.game-server.example/pulpa/login";
  public final static String URL_SASUKE_ADD    = "http://www.game-server.example/pulpa/add";
  public final static String URL_SASUKE_C2DM   = "http://www.game-server.example/pulpa/c2dm";
  public final static String URL_SASUKE_UNC2DM = "http://www.game-server.example/pulpa/unc2dm";
  public final static String URL_SASUKE_JOIN   = "http://www.game-server.example/pulpa/join";
  public final static String URL_SASUKE_PREJOIN = "http://www.game-server.example/pulpa/prejoin";

  //sasuke private urls
  public final static String BASE_URL = "http://www.game-server.example";
  public final static String URL_USER_GET = BASE_URL + "/pulpa/search";

  public final static String WORKING = "Working. Please wait...";
  /**
   * Passed to the C2DMBaseReceiver constructor by C2DMReceiver.
   */
  public final static String SENDER_ID = "c2dm-sender@mail.example";
}
