/*
 * Lets the user search for other users by name and send an invitation to one of them, with up to
 * ten recently chosen users kept in preferences. Results and recents share one table: the layout's
 * row 0 stays, search results go right after it, and the recents rows with their "Recents" label
 * sit at the end. Both network calls run in AsyncTasks that parse a JSON reply, check its success
 * flag and report failures through the shared error field. A successful invitation closes the
 * activity.
 */
package com.telvodex.casino.bone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvodex.common.HttpRequest;
import com.telvodex.common.MyJson;
import com.telvodex.common.User;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SearchActivity extends Activity {
	protected SharedPreferences mPrefs; 
	private EditText mSearchText;
	private ProgressDialog pd = null;
	/**
	 * Written on the background thread and shown as a toast by onPostExecute when the task returns
	 * null.
	 */
	private String error = "";
	/**
	 * Counts the rows at the end of the table that fill() must keep: each recent user row plus the
	 * label row.
	 */
	private int recents = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bones_search);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mSearchText = (EditText) findViewById(R.id.searchText);
		
		displayRecents();
		
		ImageButton btn = (ImageButton) findViewById(R.id.searchButton);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reload();
			}
		});
	}
	
	private void reload() {
        pd = ProgressDialog.show(this, "", Util.WORKING, true);
    	  
        AsyncTask<Void, Void, MyJson> task = new AsyncTask<Void, Void, MyJson>() {
			protected MyJson doInBackground(Void... params) {
				MyJson json = null;
				 
				try {
					String name = mSearchText.getText().toString();
					String data = Util.getLine(mPrefs, "name", name);
					String line = HttpRequest.send(Util.URL_USER_GET, data);
					
					JSONParser parser = new JSONParser();
					JSONObject json1 = (JSONObject) parser.parse(line);
					
					Object success = json1.get("success");
					if(success == null) throw new Exception("Server Error");
					
					// Any reply whose success value is not "true" becomes an exception, carrying
					// errorText only when error is also "true".
					if(!"true".equals(String.valueOf(success))){
						Object error = json1.get("error");
						Object errorText = json1.get("errorText");
						if(error != null && "true".equals(String.valueOf(error)) && errorText != null){
							throw new Exception(String.valueOf(errorText));
						}
						else {
							throw new Exception("Unknown Error");
						}
					}
					 
					json = new MyJson(json1);
				}
				catch(Exception e) {
					error = "Error file fetching data: " + e.getMessage();
				}
				
				return json;
			}
			 
			protected void onPostExecute(MyJson json) {
				if(pd != null) pd.dismiss();
				
				if(json != null){
					JSONArray array = json.getArray("result");
					if(array != null)
						fill(array);
				}
				else
					Util.toast(SearchActivity.this, error);
			}
        };
        
        task.execute();
	}
	
	private void fill(JSONArray array) {
		TableLayout.LayoutParams tlp = new TableLayout.LayoutParams();
		tlp.height = 2;
		
		TableLayout table = (TableLayout) findViewById(R.id.tableSearch);
		LayoutInflater inflater = getLayoutInflater();
		
		int total = array.size();

		// Keeps child 0 and the last `recents` children and removes the earlier results in
		// between. On the first search nothing is removed, because the count equals 1 + recents.
		table.removeViews(1, table.getChildCount() - recents - 1);
		
		for(int i=0; i<total; i++){
			MyJson obj = new MyJson((JSONObject) array.get(i));
			User user = new User(obj.getString("iduser"), obj.getString("username"));
			
			addRow(table, inflater, i, user);
		}
	}
	
	private void addRow(TableLayout table, LayoutInflater inflater, int index, User user) {
		View view = inflater.inflate(R.layout.join_row, table, false);
		TableRow row = (TableRow) view.findViewById(R.id.join_row);
		
		int color, textColor;
		// Even and odd indexes alternate background and text colours.
		if(index%2 == 0){
			color = Color.parseColor("#f4f4f4");
			textColor = Color.parseColor("#FF0033");
		}
		else {
			color = Color.parseColor("#D8DCE8");
			textColor = Color.parseColor("#3B5998");
		}
		row.setBackgroundColor(color);
		
		ImageButton joinBtn = (ImageButton) row.findViewById(R.id.row_join_button);
		// The user rides on the button's tag, so the shared listener knows which row was pressed.
		joinBtn.setTag(user);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        pd = ProgressDialog.show(SearchActivity.this, "", Util.WORKING, true);
		        User user = (User) v.getTag();

		        String iduser = user.getIduser();
		        String username = user.getUsername();
		        
		        saveRecent(iduser, username);
		        
		        AsyncTask<Void, Void, MyJson> task = getJoinTask(iduser);
		        task.execute();
			}
		});
		TextView text = (TextView) row.findViewById(R.id.row_join_count);
		text.setText(user.getUsername());
		text.setTextColor(textColor);
		
		text = (TextView) row.findViewById(R.id.row_text);
		text.setVisibility(View.GONE);
		// Inserting at index+1 keeps row 0 first and places new rows ahead of the recents block.
		table.addView(row, index+1);
	}

	/**
	 * The invite reply is checked the same way as the search reply; on success the activity
	 * finishes and returns to its caller.
	 */
	private AsyncTask<Void, Void, MyJson> getJoinTask(final String idplayer) {
		return new AsyncTask<Void, Void, MyJson>() {
			protected MyJson doInBackground(Void... arg0) {
				MyJson json = null;
				 
				try {
					String data = Util.getLine(mPrefs, "idplayer", idplayer);
					String line = HttpRequest.send(Util.URL_MUGGIN_INVITE, data);
					
					JSONParser parser = new JSONParser();
					JSONObject json1 = (JSONObject) parser.parse(line);
					
					Object success = json1.get("success");
					if(success == null) throw new Exception("Server Error");
					
					if(!"true".equals(String.valueOf(success))){
						Object error = json1.get("error");
						Object errorText = json1.get("errorText");
						if(error != null && "true".equals(String.valueOf(error)) && errorText != null){
							throw new Exception(String.valueOf(errorText));
						}
						else {
							throw new Exception("Unknown Error");
						}
					}
					 
					json = new MyJson(json1);
				}
				catch(Exception e) {
					error = "Error file fetching data: " + e.getMessage();
				}
				
				return json;
			}
			 
			protected void onPostExecute(MyJson json) {
				if(pd != null) pd.dismiss();
				
				if(json != null)
					SearchActivity.this.finish();
				else
					Util.toast(SearchActivity.this, error);
			}
		};
	}
	
	/**
	 * Pushes the chosen user into slot 1 of the ten recent slots and carries each older entry down
	 * one slot. Example: with [X,Y,Z] and Y chosen, slot 1 gets Y and X moves down. Slot 2 then
	 * receives X and held Y, so the walk stops there, giving [Y,X,Z].
	 */
	protected void saveRecent(String newIduser, String newUsername) {
		SharedPreferences.Editor ed = mPrefs.edit();
		
		//Shift the recent users one position down
		String search_recent_iduser, search_recent_username, iduser, username;
		String id = newIduser;
		for(int i=1; i<11; i++){
			search_recent_iduser = "search_recent_iduser_" + i;
			search_recent_username = "search_recent_username_" + i;
			iduser = mPrefs.getString(search_recent_iduser, null);
			username = mPrefs.getString(search_recent_username, null);
			
		    ed.putString(search_recent_iduser, newIduser);
		    ed.putString(search_recent_username, newUsername);
		    
		    // Stopping at an empty slot or at the slot that already held this user drops that old
		    // entry, so a user appears only once. With all ten slots full, the old slot 10 entry
		    // is dropped.
		    if(iduser == null || username == null) break;
		    else if(iduser.equalsIgnoreCase(id)) break;
		    
		    newIduser = iduser;
		    newUsername = username;
		}
		
		ed.commit();
	}
	
    /**
     * Adds a row for each filled slot from 1 to 10 and skips gaps. If slot 1 is empty it returns
     * with recents at 0 and adds no label.
     */
    private void displayRecents() {
    	recents = 0;
    	String iduser, username;
    	String search_recent_iduser = "search_recent_iduser_1";
		String search_recent_username = "search_recent_username_1";
		iduser = mPrefs.getString(search_recent_iduser, null);
		username = mPrefs.getString(search_recent_username, null);
		
		if(iduser == null || username == null) return;
		
		TableLayout table = (TableLayout) findViewById(R.id.tableSearch);
		LayoutInflater inflater = getLayoutInflater();
		
		addRow(table, inflater, recents++, new User(iduser, username));
		
		for(int i=2; i<11; i++){
			search_recent_iduser = "search_recent_iduser_" + i;
			search_recent_username = "search_recent_username_" + i;
			
			iduser = mPrefs.getString(search_recent_iduser, null);
			username = mPrefs.getString(search_recent_username, null);
			
		    if(iduser != null && username != null)
		    	addRow(table, inflater, recents++, new User(iduser, username));
		}
		
		TableRow row = new TableRow(this);
		TextView t = new TextView(this);
		t.setText("Recents");
		t.setTextAppearance(this, R.style.RecentFont);
		row.addView(t);
		
		// The label goes in at index 1, above the recent rows, and counts as one of the kept rows.
		table.addView(row, 1);
		recents++;
	}
}
