/*
 * On a broadcast carrying MSG_REFRESH, fetches both game lists on a new thread and posts a turn
 * notification if either needs the player. reload stops at once when the QUIT preference is set.
 * check stores each successful reply under its preference key and decides through checkArray or a
 * pending invite. The notification opens the lobby when both kinds of game need attention, and
 * otherwise the matching game's main activity; any failure ends silently.
 */
package com.telvodex.domino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvodex.casino.LobbyActivity;
import com.telvodex.casino.domino.MainActivity;
import com.telvodex.common.HttpRequest;
import com.telvodex.common.MyJson;
import com.telvodex.common.Util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NotificationReceiver extends BroadcastReceiver{
	@Override
  public void onReceive(final Context context, final Intent intent){
    Runnable r = new Runnable() {
      public void run() {
        // -1 means the extra is missing; any code other than MSG_REFRESH is ignored.
        int message = intent.getIntExtra(Util.MSG, -1);
        if(message != -1){
          switch(message){
            case Util.MSG_REFRESH:
              reload(context);
              break;
          }
        }
      }
    };
    new Thread(r).start();
  }

  private void reload(final Context context){  
    try{
      boolean isCuban;
      boolean isBones;
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      boolean quit = mPrefs.getBoolean(Util.QUIT, false);
      if(quit){
        return;
      }

      // The checks run in order, so if the first throws, the second never runs and nothing is
      // posted.
      isCuban = check(mPrefs, Util.URL_GAME_GETS, Util.SAVE_CUBAN);
      isBones = check(mPrefs, Util.URL_MUGGIN_GET,Util.SAVE_BONES);

      if(isCuban && isBones){
        Util.showNotification(context, LobbyActivity.class);
      }else
      if(isCuban){
        Util.showNotification(context, MainActivity.class);
      }else
      if(isBones){
        Util.showNotification(context, com.telvodex.casino.bone.MainActivity.class);
      }
    }catch(Exception e){
    }
  }

  private boolean check(SharedPreferences prefs, String url, String savePos)
  throws Exception, ParseException{
	  String line = HttpRequest.send(url);
	  JSONObject json = (JSONObject) new JSONParser().parse(line);
	  Object success = json.get("success");
	  if(success != null && "true".equals(String.valueOf(success))){
	    // The raw reply is saved only when success is true, so the stored copy stays the last good
	    // one.
	    SharedPreferences.Editor ed = prefs.edit();
	    ed.putString(savePos, line);
	    ed.commit();
	
	    MyJson myJson = new MyJson(json);
	    JSONArray array = myJson.getArray("result");
	    // Without a "result" array the answer is false, even when an invite is pending.
	    if(array != null){
	    	boolean ans = checkArray(array);
	    	int inviteid = myJson.getInt("inviteid");
	    	// A non-zero inviteid counts as needing the player even when no game does.
	    	if(inviteid != 0){
        		ans = true;
        	}
	        return ans;
	    }
	  }
	  return false;
	}

	private boolean checkArray(JSONArray array){
		  int total = array.size();
		  int i = 0;
		  while(i < total){
		    MyJson obj = new MyJson((JSONObject) array.get(i));
		    // A game needs the player when all seats are filled and it is either running with
		    // current == 1 or over with next == 0. For example, ingame 4, num_players 4, over 0,
		    // current 1 returns true; the loop stops at the first match.
		    if(obj.getInt("ingame") == obj.getInt("num_players") && ((
		        obj.getInt("over") == 0 && obj.getInt("current") == 1
		      )||(
		        obj.getInt("over") == 1 && obj.getInt("next") == 0
		      )
		    )){
		      return true;
		    }
		    i++;
		  }
		  return false;
	}
}
