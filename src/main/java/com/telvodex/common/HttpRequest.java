/*
 * Sends a string body to a URL and returns the response text, retrying on failure. send makes up
 * to three attempts through pulpa: it swallows the first two failures and lets the third call's
 * exception reach the caller. The one-argument send builds the body with Util.getLine.
 */
package com.telvodex.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/*
 * A class to make server requests.
 */
public class HttpRequest {
    
	public static String send(String url_string, String data) throws Exception {
		// The loop tries at count 0 and count 1, then stops at 2, so the final pulpa call outside
		// the loop is the third attempt.
		int count = 0;
		do {
			try {
				return pulpa(url_string, data);
			} catch (Exception e) {
			}
			count += 1;
		} while (count < 2);
		return pulpa(url_string, data);
	}
	
    /**
     * The body is written and closed before the response stream is read.
     */
    private static String pulpa(String url_string, String data) throws MalformedURLException, IOException {
    	String sb = "";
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
			// readLine drops line breaks, so a two-line reply such as "a" then "b" comes back as
			// "ab".
			while ((line = rd.readLine()) != null)
				sb += line;
			rd.close();
			is.close();
        }
        return sb;
    }

	public static String send(String url_string) throws Exception {
		String data = Util.getLine();
		return HttpRequest.send(url_string, data);
	}

}
