/*
 * Handles cloud-to-device messaging callbacks: every incoming push becomes an ordered refresh
 * broadcast, and registration changes are reported to the game server. onRegistered sends the
 * stored credentials plus the new id, and keeps the id under deviceRegistrationID1 only after the
 * server's success envelope. onUnregistered reads that saved id, sends it to the unregister
 * endpoint, and removes it on success. Both run on their own thread and only log failures, so the
 * stored id stays as it was when anything goes wrong.
 */
package com.telvodex.domino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.telvodex.common.HttpRequest;
import com.telvodex.common.Util;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class C2DMReceiver extends C2DMBaseReceiver{
	public C2DMReceiver(){
	  super(Util.SENDER_ID);
	}

  @Override
	public void onError(Context context, String errorId){
    // The error id is shown as is in a long toast.
    Toast.makeText(context, "Messaging registration error: " + errorId, Toast.LENGTH_LONG).show();
	}

  @Override
	protected void onMessage(Context context, Intent intent){
	  // The payload is not read; every push produces the same MSG_REFRESH code. Only receivers
	  // holding Util.PERMISSION get the broadcast, such as NotificationReceiver, which reloads the
	  // game lists.
	  Intent i = new Intent(Util.ACTION);
	  i.putExtra(Util.MSG, Util.MSG_REFRESH);
    context.sendOrderedBroadcast(i, Util.PERMISSION);
	}
	
  protected static final String TAG = "C2DMReceiver";

  @Override
  public void onRegistered(Context context, String registrationId) throws IOException{
    // The network call runs on a new thread, so the callback returns without waiting for the
    // server.
    Runnable r = new Runnable() {
      public void run(){
        try{
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          String data = Util.getLine(prefs, "idregistration", registrationId);
          String line = HttpRequest.send(Util.URL_SASUKE_C2DM, data);
          JSONObject json_aux = (JSONObject) new JSONParser().parse(line);
          Object success = json_aux.get("success");
          if(success == null){
              throw new Exception("Server Error");
          }
          // Same envelope rules as Util.doTask: the server's errorText is used only when error is
          // true.
          if(!"true".equals(String.valueOf(success))){
              Object error = json_aux.get("error");
              Object errorText = json_aux.get("errorText");
              if(error == null || !"true".equals(String.valueOf(error)) || errorText == null){
                  throw new Exception("Unknown Error");
              }
              throw new Exception(String.valueOf(errorText));
          }

          //success
          SharedPreferences.Editor editor = prefs.edit();
          // The id is stored only after the server accepts it, so a saved id always means the
          // server has it.
          editor.putString("deviceRegistrationID1", registrationId);
          editor.commit();
        }catch(Exception e){
          Log.w(TAG, "Registration error: " + e.getMessage());
        }
      }
    };
    new Thread(r).start();
  }

  @Override
  public void onUnregistered(Context context){
    Runnable r = new Runnable() {
      public void run(){
        try{
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          // If no id was ever saved this is null, and encoding it throws, which ends in the log
          // below without contacting the server.
          String deviceRegistrationID = prefs.getString("deviceRegistrationID1", null);
	      String data = Util.getLine(prefs, "idregistration", deviceRegistrationID);
          String line = HttpRequest.send(Util.URL_SASUKE_UNC2DM, data);
          JSONObject json_aux = (JSONObject) new JSONParser().parse(line);
          Object success = json_aux.get("success");
          if(success == null){
            throw new Exception("Server Error");
          }
          if(!"true".equals(String.valueOf(success))){
            Object error = json_aux.get("error");
            Object errorText = json_aux.get("errorText");
            if(error == null || !"true".equals(String.valueOf(error)) || errorText == null){
              throw new Exception("Unknown Error");
            }
            throw new Exception(String.valueOf(errorText));
          }

          SharedPreferences.Editor editor = prefs.edit();
          editor.remove("deviceRegistrationID1");
          editor.commit();
        }catch(Exception e){
          Log.w(TAG, "Unregistration error: " + e.getMessage());
        }
      }
    };
    new Thread(r).start();
  }
}
