/*
 * Shows the running score of one game as a table. onCreate reads a game id and a server address
 * from the launching intent, shows a progress dialog and starts the loader task. The task sends
 * the id to that address off the UI thread, parses the reply as JSON and hands the object back on
 * the UI thread. There fill builds a header row of names, one row per result entry and a totals
 * row. A reply without a true success flag, or any exception, ends in a toast of the error text
 * instead.
 */
package com.telvodex.casino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvodex.common.HttpRequest;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ScoreActivity extends Activity
{
	/**
	 * Progress dialog shown while loading; null until onCreate shows it and again after onDestroy
	 * dismisses it.
	 */
	private ProgressDialog pd;
    private String idgame;
    private String url;
    /**
     * Message for the toast, written by doInBackground when the reply isn't a success and read in
     * onPostExecute.
     */
    private String error;
        
	public ScoreActivity()
	{
		pd = null;
		idgame = "";
		url = "";
		error = "";
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.score);
		
		Bundle bundle = getIntent().getExtras();

        // Without extras there is nothing to load, so the screen closes at once and the loader
        // never runs.
        if(bundle != null)
        {
        	idgame = bundle.getString("idgame");
        	url = bundle.getString("url");
        	
        	// The dialog is shown before the task starts and is dismissed in onPostExecute,
        	// whether the load worked or not, or in onDestroy if the screen closes first.
        	pd = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        	
            // An AsyncTask instance can execute only once, and this is the only execute call on
            // this activity's loader field.
            loader.execute();
        }
        else
        {
        	finish();
        }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(pd != null)
		{
			pd.dismiss();
			pd = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fill(JSONObject obj)
	{
		Object oNumberOfPlayers = obj.get("num_players");
		Object op1 = obj.get("player1");
		Object op2 = obj.get("player2");
		Object op3 = obj.get("player3");
		Object op4 = obj.get("player4");
		Object oCouple = obj.get("couple");
		Object arrayInfo = obj.get("result");

		// num_players must be present and be integer text; a missing key becomes "null" through
		// String.valueOf, and parseInt then throws NumberFormatException.
		int numberOfPlayers = Integer.parseInt(String.valueOf(oNumberOfPlayers));
		
		int widthCell = 20;
		
		// Case 3 falls into case 4, so with three or four players names are cut to 10 characters,
		// and with any other count to 20.
		switch(numberOfPlayers)
		{
			case 3:
				
			case 4:
				widthCell = 10;
				break;
		}
		
		// One params object is shared by both rule views below: 2 high, with a margin of 5 above
		// and below.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		
		params.height = 2;
		params.topMargin = 5;
		params.bottomMargin = 5;
			
		TableLayout layout = (TableLayout)findViewById(R.id.TableLayout01);
		
		layout.setStretchAllColumns(true);
		
		String player1 = String.valueOf(op1);
		String player2 = String.valueOf(op2);
		String player3 = String.valueOf(op3);
		String player4 = String.valueOf(op4);
		String couple = String.valueOf(oCouple);
		
		// A name longer than widthCell keeps its first widthCell characters plus an ellipsis, so
		// with widthCell 10 "Christopher Lee" becomes "Christophe...".
		if(player1.length() > widthCell)
			player1 = player1.substring(0, widthCell) + "...";
		
		if(player2.length() > widthCell)
			player2 = player2.substring(0, widthCell) + "...";
		
		// With couple "2" in a four-player game the header shows two team names, such as "Ana /
		// Cid" and "Bob / Dan". numberOfPlayers drops to 2, so every later row shows only the
		// player1 and player2 columns.
		if(numberOfPlayers == 4 && couple.compareTo("2") == 0)
		{
			player1 += " / " + player3;
			player2 += " / " + player4;
			
			numberOfPlayers = 2;
		}
		
		TableRow row0 = new TableRow(this);
			
		TextView txt01 = new TextView(this);
		
		txt01.setText(player1);
		txt01.setTextAppearance(this, R.style.CodeFont);
		
		row0.addView(txt01);
		
		TextView txt02 = new TextView(this);
		
		txt02.setText(player2);
		txt02.setTextAppearance(this, R.style.CodeFont);
		
		row0.addView(txt02);
		
		if(numberOfPlayers > 2)
		{
			if(player3.length() > widthCell)
				player3 = player3.substring(0, widthCell) + "...";
			
			TextView txt03 = new TextView(this);
			
			txt03.setText(player3);
			txt03.setTextAppearance(this, R.style.CodeFont);
			
			row0.addView(txt03);
			
			if(numberOfPlayers > 3)
			{
				if(player4.length() > widthCell)
					player4 = player4.substring(0, widthCell) + "...";
				
				TextView txt04 = new TextView(this);
				
				txt04.setText(player4);
				txt04.setTextAppearance(this, R.style.CodeFont);
				
				row0.addView(txt04);
			}
		}
		
		layout.addView(row0, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		
		View hr1 = new View(this);
		
		hr1.setBackgroundColor(0xFF888888);
		
		layout.addView(hr1, params);
		
		// Running column totals for the last row; for entries (10, 5) and (3, 12) in the first two
		// columns the totals are 13 and 17.
		int tp1 = 0, tp2 = 0, tp3 = 0, tp4 = 0;
		
		// A reply without a result array still gets the header, both rules and a totals row of
		// zeros.
		if(arrayInfo != null)
		{
			JSONArray arrayJson = (JSONArray)arrayInfo;
			int size = arrayJson.size();
			
			for(int idx = 0; idx < size; idx++)
			{
				JSONObject info = (JSONObject)arrayJson.get(idx);
				
				// Each entry must carry all four scores as integer text, even for columns not
				// shown, because all four are parsed; only player1 is trimmed first.
				String pp1 = String.valueOf(info.get("player1")).trim();
				String pp2 = String.valueOf(info.get("player2"));
				String pp3 = String.valueOf(info.get("player3"));
				String pp4 = String.valueOf(info.get("player4"));
				
				tp1 += Integer.parseInt(pp1);
				tp2 += Integer.parseInt(pp2);
				tp3 += Integer.parseInt(pp3);
				tp4 += Integer.parseInt(pp4);
				
				TableRow row = new TableRow(this);
				
				TextView t1 = new TextView(this);
				
				t1.setText(pp1);
				t1.setTextAppearance(this, R.style.ScoreFont);
				
				row.addView(t1);
				
				TextView t2 = new TextView(this);
				
				t2.setText(pp2);
				t2.setTextAppearance(this, R.style.ScoreFont);				
				
				row.addView(t2);
				
				if(numberOfPlayers > 2)
				{
					TextView t3 = new TextView(this);
					
					t3.setText(pp3);
					t3.setTextAppearance(this, R.style.ScoreFont);
					
					row.addView(t3);
					
					if(numberOfPlayers > 3)
					{
						TextView t4 = new TextView(this);
						
						t4.setText(pp4);
						t4.setTextAppearance(this, R.style.ScoreFont);
						
						row.addView(t4);
					}
				}				
				
				layout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));				
			}
		}
		
		View hr2 = new View(this);
		
		hr2.setBackgroundColor(0xFF888888);
		
		layout.addView(hr2, params);
		
		TableRow row01 = new TableRow(this);
			
		TextView txt011 = new TextView(this);
		
		txt011.setText(String.valueOf(tp1));
		txt011.setTextAppearance(this, R.style.ScoreFont);
		
		row01.addView(txt011);
		
		TextView txt021 = new TextView(this);
		
		txt021.setText(String.valueOf(tp2));
		txt021.setTextAppearance(this, R.style.ScoreFont);
		
		row01.addView(txt021);
		
		if(numberOfPlayers > 2)
		{
			TextView txt03 = new TextView(this);
			
			txt03.setText(String.valueOf(tp3));
			txt03.setTextAppearance(this, R.style.ScoreFont);
			
			row01.addView(txt03);
			
			if(numberOfPlayers > 3)
			{
				TextView txt04 = new TextView(this);
				
				txt04.setText(String.valueOf(tp4));
				txt04.setTextAppearance(this, R.style.ScoreFont);
				
				row01.addView(txt04);
			}
		}
		
		layout.addView(row01, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Returns the parsed reply when it reports success, or null after storing an error message.
	 */
	private AsyncTask<Void, Void, JSONObject> loader = new AsyncTask<Void, Void, JSONObject>()
    {
        @Override
        protected JSONObject doInBackground(Void... none)
        {
        	JSONObject res = null;
        	
        	try
        	{
        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ScoreActivity.this);
        		
        		String line = Util.getLine(pref, "idgame", idgame);
    			String lineResult = HttpRequest.send(url, line);

    			JSONParser parser = new JSONParser();

    			res = (JSONObject)parser.parse(lineResult);
    			
    			Object oSuccess = res.get("success");
    			
    			// Comparing the string form accepts both a JSON boolean true and the string
    			// "true".
    			if(oSuccess != null && "true".equals(String.valueOf(oSuccess)))
                	return res;
    			Object oErrorText = res.get("errorText");
    			// A reply that parsed but isn't a success returns null, with errorText as the
    			// message, or "Unknown Error" when that key is absent.
    			error = (oErrorText != null ? String.valueOf(oErrorText) : "Unknown Error");
        	}
        	catch(Exception e)
        	{
        		// The message is kept for the toast in onPostExecute.
        		error = e.getMessage();
        	}

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject res)
        {
        	if(pd != null)
        		pd.dismiss();
        	
            // fill runs here on the UI thread because it creates views and adds them to the table.
            if(res != null)
            {
            	fill(res);
            }
            else
	    	{
            	Util.toast(ScoreActivity.this, error);
	    	}
        }
    };
}
