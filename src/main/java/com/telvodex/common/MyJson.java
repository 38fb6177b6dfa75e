/*
 * Wraps a parsed JSON object in typed getters, which return null, false or 0 when a key is
 * missing. Each getter converts the value through its string form, so a string "12" and a number
 * 12 both give getInt 12.
 */
package com.telvodex.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MyJson {
	
	private JSONObject json;
	
	public MyJson(JSONObject json) {
		this.json = json;
	}
	
	public String getString(String name) {
		Object o = json.get(name);
		return (o == null ? null : String.valueOf(o));
	}
	
	public boolean getBoolean(String name) {
		String s = String.valueOf(json.get(name));
		// A missing key becomes the text "null" and gives false. Otherwise only "true", in any
		// letter case, gives true, so "yes" or 1 give false.
		return (s == null || s.equalsIgnoreCase("null") ? false : Boolean.valueOf(s).booleanValue());
	}
	
	public int getInt(String name) {
		String s = String.valueOf(json.get(name));
		// Text that is not a whole number, such as "3.5", makes parseInt throw
		// NumberFormatException.
		return (s == null || s.equalsIgnoreCase("null") ? 0 : Integer.parseInt(s));
	}
	
	public JSONArray getArray(String name) {
		Object o = json.get(name);
		return (o == null ? null : (JSONArray) o);
	}
	
	public float getFloat(String name) {
		String s = String.valueOf(json.get(name));
		return (s == null || s.equalsIgnoreCase("null") ? 0f : Float.parseFloat(s));
	}

	/**
	 * Unlike HttpRequest.send, this makes one attempt and lets every error propagate.
	 */
	public static MyJson fetch(String url_string, String data) throws Exception {
		String sb = "";
		// get
		URL url = new URL(url_string);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(data);
		wr.flush();
		wr.close();
		InputStream is = conn.getInputStream();
		if (is != null) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
			String line;
			while ((line = rd.readLine()) != null)
				sb += line;
			rd.close();
			is.close();
		}
		// parse
		JSONObject myJson = (JSONObject) new JSONParser().parse(sb);
		return (myJson == null ? null : new MyJson(myJson));
	}

}
