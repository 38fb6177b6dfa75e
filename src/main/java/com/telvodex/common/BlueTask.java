/*
 * Runs a network request off the UI thread and delivers the result to a callback, with a progress
 * dialog or progress bar showing while it runs. run(ITask) expects a JSON reply that carries a
 * success flag, and hands back a MyJson. run(LTask) and silent hand back the raw text, and silent
 * shows the caller's ProgressBar instead of a dialog. On failure, the background step stores the
 * message in the shared error field, and onPostExecute passes it to Util.toast.
 */
package com.telvodex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * To get files from the web. Not only files but Strings.
 */
public class BlueTask {

	private Context context;
	private String url;
	private String data;
	private String error = "";
	private ProgressDialog pd = null;
	private ProgressBar mProgressBar = null;
	
	public BlueTask(Context context, String url, String data) {
		this.context = context;
		this.url = url;
		this.data = data;
	}
	
	/*
	 * Get json file from the web
	 */
	public void run(final ITask itask) {
		// The dialog is shown before the task starts, and onPostExecute dismisses it on success
		// and on failure.
		pd = ProgressDialog.show(this.context, "", Util.WORKING, true);
		AsyncTask<Void,Void,MyJson> task = new AsyncTask<Void,Void,MyJson>() {
			
			protected MyJson doInBackground(Void... params) {
				MyJson json = null;
				try {
					String sb = HttpRequest.send(url, data);
					JSONObject myJson = (JSONObject) new JSONParser().parse(sb);
					Object o = myJson.get("success");
					if (o == null) {
						throw new Exception("Server Error");
					} else {
						// A Boolean true or the string "true" both count as success. For
						// {"success":false,"error":true,"errorText":"Bad"}, error ends up as
						// "Error file fetching data: Bad". Without both error true and an
						// errorText, the message is Unknown Error.
						if (!String.valueOf(o).equals("true")) {
							o = myJson.get("error");
							Object errorText = myJson.get("errorText");
							if ((o == null || !String.valueOf(o).equals("true")) || (errorText == null))
								throw new Exception("Unknown Error");
							else
								throw new Exception(String.valueOf(errorText));
						}
					}
					json = new MyJson(myJson);
				} catch (Exception e) {
					error = "Error file fetching data: " + e.getMessage();
				}
				return json;
			}

			protected void onPostExecute(MyJson result) {
				if (pd != null) {
					pd.dismiss();
				}
				if (result != null) {
					itask.taskToDo(result);
				} else {
					Util.toast(context, error);
				}
			}
		};
		task.execute();
	}
	
	public void run(final LTask ltask) {
		pd = ProgressDialog.show(this.context, "", Util.WORKING, true);
		// get line
		getLine(ltask);
	}
	
	public void silent(final ProgressBar progressBar, final LTask ltask) {
		// Cleared so that getLine's onPostExecute does not dismiss a dialog left over from an
		// earlier run on this instance.
		pd = null;
		mProgressBar = progressBar;
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		// get line
		getLine(ltask);
	}
	
	private void getLine(final LTask ltask) {
		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>() {
			
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					result = HttpRequest.send(url, data);
				} catch (Exception e) {
					error = "Error file fetching data: " + e.getMessage();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (pd != null) {
					pd.dismiss();
				}
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.INVISIBLE);
				if (result != null) {
					ltask.taskToDo(result);
				} else {
					Util.toast(context, error);
				}
			}
		};
		task.execute();
	}
	
}
