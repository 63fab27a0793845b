/*
 * Network helpers. SiteCall fetches a page with an HTTP GET and returns its body as one string.
 * getRange sends a HEAD request and reports whether the URL answers with a 2xx status.
 */
package com.priririx.notify;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebUtil {
	
	public static String SiteCall(String strURL) {
		String html = "";
		boolean ret = true;
		HttpGet httpget = new HttpGet(strURL);
		DefaultHttpClient client =  new DefaultHttpClient();
		HttpResponse response;
        
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			client.execute(httpget);
		    
		    response = client.execute(httpget);
	        // The body is decoded as EUC-KR whatever charset the server declares.
	        br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));

	        String line = null;
	        while ((line = br.readLine()) != null) {
	            // readLine drops line breaks and nothing is put back, so the lines "a" and "b"
	            // become "ab".
	            html += line;
	        }
		} catch (MalformedURLException e) {
			ret = false;
		} catch (IOException e) {
			ret = false;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
	                if (conn != null) conn.disconnect();
				} finally {
	                if (conn != null) conn.disconnect();
				}
			}
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		
		// An I/O failure returns null instead of the text read so far, so callers must tell null
		// apart from an empty body.
		if (ret == false) html = null;
		
		return html;
	}
	
	public static boolean getRange(String url)
	{
		boolean bRet = false;
		try
		{
			// setFollowRedirects is static, so this turns redirects off for every later
			// HttpURLConnection in the process. A 3xx answer is then seen as it is and gives
			// false.
			HttpURLConnection.setFollowRedirects(false);
			
			URL testURL = new URL(url);
			HttpURLConnection con = (HttpURLConnection)testURL.openConnection();
			con.setRequestMethod("HEAD");
			int resCode = con.getResponseCode();
			
			// Only 200 to 299 count. Any exception, such as a malformed URL or a failed
			// connection, leaves false.
			if( (200 <= resCode ) && (resCode < 300 ))
				bRet = true;
		}
		catch (Exception e) {
		}
		
		return bRet;
	}

}
