/*
 * Shows a name search over the server's users and returns the user the player picks to the calling
 * activity. It lists up to ten recent picks, read from shared preferences under a "Recents"
 * header. The typed name is sent on a background task. onPostExecute then fills the table with
 * matches, or toasts the message that doInBackground left in the shared error field. Tapping a
 * row's button stores that user at the top of the recents, sets the result extras "username" and
 * "playerid", and finishes the activity.
 */
package com.telvodex.casino.domino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
	private ProgressDialog pd=null;
	protected SharedPreferences mPrefs;
	private EditText mSearchText;
	private String error="";
	/**
	 * Count of table rows owned by the recents block: the saved users plus the "Recents" header,
	 * or zero when nothing is saved. fill relies on it to clear old search results without
	 * touching that block.
	 */
	private int recents=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuban_search);
		
	    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    mSearchText=(EditText)findViewById(R.id.searchText);
	    
	    displayRecents();
	    
	    ImageButton btn=(ImageButton)findViewById(R.id.searchButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.reload();
			}
		});
	}
	
	private void reload(){
		// The dialog is shown on the UI thread and dismissed in onPostExecute, whether the request
		// succeeds or fails.
		pd = ProgressDialog.show(this, "", Util.WORKING, true);
		AsyncTask<Void, Void, MyJson> task;
		task=new AsyncTask<Void, Void, MyJson>(){
			@Override
			protected MyJson doInBackground(Void... args) {
				// Stays null on any failure, and onPostExecute takes null as the signal to show
				// the error toast instead of filling the table.
				MyJson json=null;
				try {
					String name=mSearchText.getText().toString();
					
					String data=Util.getLine(mPrefs,"name",name);
					String jsonString=HttpRequest.send(Util.URL_USER_GET, data);
					JSONParser parser=new JSONParser();
					JSONObject resp=(JSONObject)parser.parse(jsonString);
					Object success=resp.get("success");
					if( success==null ){
						throw new Exception("Server Error");
					}
					// Comparing through String.valueOf accepts both a Boolean true and the string
					// "true". The server's errorText is used only when error is also true; every
					// other failure becomes "Unknown Error".
					if( !"true".equals(String.valueOf(success)) ){
						Object error=resp.get("error");
						Object errorText=resp.get("errorText");
						if( error!=null && "true".equals(String.valueOf(error)) && errorText!=null ){
							throw new Exception(String.valueOf(errorText));	
						}else{
							throw new Exception("Unknown Error");
						}
					}else{
						json=new MyJson(resp);
					}
				}catch(Exception ex) {
					// Written on the background thread and read in onPostExecute after this
					// returns. Each failing search overwrites it; nothing clears it.
					error="Error file fetching data: "+ex.getMessage();
				}
				return json;
			}

			@Override
			protected void onPostExecute(MyJson json) {
				if( SearchActivity.this.pd!=null ){
					SearchActivity.this.pd.dismiss();
				}
				if( json!=null ){
					JSONArray users=json.getArray("result");
					// A successful reply without a "result" array leaves the table as it was.
					if( users!=null ){
						fill(users);
					}	
				}else{
					Util.toast(SearchActivity.this, error);
				}
			}
		};
		task.execute();
	}
	
	private void fill(JSONArray users ){
		TableLayout table=(TableLayout)findViewById(R.id.tableSearch);
		LayoutInflater inflater=getLayoutInflater();
		int total=users.size();
		// Keeps child 0 and the recents block, removing only the rows between them. Example: 3
		// saved users give recents=4, so the table has 5 children and the first search removes 0
		// rows; after 2 results there are 7, and the next search removes 7-4-1=2 from index 1.
		table.removeViews(1,table.getChildCount()-recents-1);
		for(int i=0;i<total;++i){
			MyJson userJson=new MyJson((JSONObject)users.get(i));
			String username=userJson.getString("username");
			String iduser=userJson.getString("iduser");
			User user=new User(iduser,username);
			addRow(table,inflater,i,user);
		}
	}
	
	private void addRow(TableLayout table, LayoutInflater inflater,int i, User user){
		int bcolor,fcolor;
		TableRow row=(TableRow)inflater.inflate(R.layout.join_row,table,false).findViewById(R.id.join_row);
		// Alternates row colours by position, so even rows are light and odd rows darker.
		if (i%2==0){
			bcolor=Color.parseColor("#f4f4f4");
			fcolor=Color.parseColor("#FF0033");
		}else{
			bcolor=Color.parseColor("#D8DCE8");
			fcolor=Color.parseColor("#3B5998");
		}
		row.setBackgroundColor(bcolor);
		ImageButton joinBtn=(ImageButton)row.findViewById(R.id.row_join_button);
		// The tag carries the user to the listener, so each click reads the user of its own row.
		joinBtn.setTag(user);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(SearchActivity.this, "", Util.WORKING, true);
				User user=(User)v.getTag();
				String iduser=user.getIduser();
				String username=user.getUsername();
				
				// Saved before finishing so the pick appears first among the recents next time
				// this screen opens.
				saveRecent(iduser,username);
				
				Bundle mBundle = new Bundle();
                mBundle.putString("username",username);
                mBundle.putString("playerid", iduser);
                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                pd.dismiss();
                finish(); //finishing activity
			}
		});
		TextView text=(TextView)row.findViewById(R.id.row_join_count);
		text.setText(user.getUsername());
		text.setTextColor(fcolor);
		text=(TextView)row.findViewById(R.id.row_text);
		// Only the name is shown; the row's second text view is hidden.
		text.setVisibility(View.GONE);
		// Inserting at i+1 keeps child 0 first. Search results therefore land above the "Recents"
		// header and its rows.
		table.addView(row,i+1);
	}
	
	protected void saveRecent(String newIduser, String newUsername) {
		SharedPreferences.Editor ed = mPrefs.edit();
	    
	    String id=newIduser;
	    String iduser,username;
	    String search_recent_iduser,search_recent_username;
	    int i=1;
	    // Shift the stored recents down one slot until the new user's old entry or an empty slot is reached
	    for(i=1;i<11;i++){
		    search_recent_iduser = "search_recent_iduser_" + i;
		    search_recent_username = "search_recent_username_" + i;
		    
		    iduser = mPrefs.getString(search_recent_iduser,null);
		    username = mPrefs.getString(search_recent_username,null);
			
		    ed.putString(search_recent_iduser,newIduser);
		    ed.putString(search_recent_username,newUsername);
		    
		    // Example: slots hold A, X, B and X is picked. Slot 1 gets X and A is carried on; slot
		    // 2 gets A, and reading X stops the loop, leaving X, A, B. If X is absent and all ten
		    // slots are full, the tenth entry is dropped. Ids are matched ignoring case.
		    if(iduser==null || username==null || iduser.equalsIgnoreCase(id)){
		    	break;
		    }
		    
		    newIduser=iduser;
		    newUsername=username;
	    }
	    
	    // commit writes synchronously, so the new order is stored before finish runs.
	    ed.commit();
	}
	
	private void displayRecents() {
		recents=0;
				
	    String iduser=mPrefs.getString("search_recent_iduser_1",null);
	    String username=mPrefs.getString("search_recent_username_1",null);
	    
	    // With slot 1 empty nothing is shown and recents stays 0, so fill keeps only child 0.
	    if(iduser==null || username==null){
	    	return;
	    }
	    
		TableLayout table=(TableLayout)findViewById(R.id.tableSearch);
		LayoutInflater inflater=getLayoutInflater();

	    addRow(table, inflater, recents++, new User(iduser,username));
	    
	    int i=2;
	    String search_recent_iduser,search_recent_username;
	    for(i=2;i<11;i++){
		    search_recent_iduser = "search_recent_iduser_" + i;
		    search_recent_username = "search_recent_username_" + i;
		
		    iduser=mPrefs.getString(search_recent_iduser,null);
		    username=mPrefs.getString(search_recent_username,null);
		    
		    if(iduser==null || username==null){
		    	// A missing later slot is skipped rather than ending the scan.
		    	continue;
		    }

		    addRow(table, inflater, recents++, new User(iduser,username));
		}
	    
	    TableRow row=new TableRow(this);
	    TextView t=new TextView(this);
	    t.setText("Recents");
	    t.setTextAppearance(this, R.style.RecentFont);
	    row.addView(t);
	    // The header goes to index 1, pushing the recent rows down one place; the increment below
	    // counts it as part of the block.
	    table.addView(row,1);
	    ++recents;
	}
}
