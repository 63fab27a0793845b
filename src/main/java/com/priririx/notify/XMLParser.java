/*
 * Fetches XML text over HTTP and turns it into the CheckValues, UpdateURLValues and InfoValues
 * holders. Each parse method builds a DOM from the string and reads tags by name through
 * getNodeValue. On any failure it resets the holder, so mError becomes 0 while fields assigned
 * before the failure keep their values. For malformed XML the root is null, getNodeValue returns
 * null, Integer.valueOf(null) throws NumberFormatException, and the holder comes back with mError
 * 0.
 */
package com.priririx.notify;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLParser {

	static final String TAG = "XMLParser";
	
	public String downloadXMLFromServer(String strURL) {
		String html = "";
		boolean ret = true;
		HttpGet httpget = new HttpGet(strURL);
		DefaultHttpClient client =  new DefaultHttpClient();
		HttpResponse response;
		HttpURLConnection conn = null;
		BufferedReader br = null;
		
		try {
		    response = client.execute(httpget);
	        // Decoded as EUC-KR whatever charset the server declares; getRootElementFromXML
	        // encodes back to the same charset.
	        br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));

	        String line = "";
	        while ((line = br.readLine()) != null) {
	        	// Each line keeps a trailing newline, so the two lines <a> and </a> come back as
	        	// <a>, a newline, </a>, a newline.
	        	html += line + "\n";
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
		
		// Any I/O failure returns null instead of the partial text.
		if (ret == false) html = null;
		
		return html;
	}
	
	public CheckValues parseCheckXML(String strChkXML) {
		
		CheckValues chkValues = new CheckValues();
		Element rootElement = getRootElementFromXML(strChkXML);

		try {
			// Fields are assigned in order. If seq fails, the error value already stored is reset
			// to 0 and mSequence and mVersionNumber keep their default of 0.
			chkValues.mError = Integer.valueOf(getNodeValue(rootElement, "error"));
			chkValues.mSequence = Long.valueOf(getNodeValue(rootElement, "seq"));
			chkValues.mVersionNumber = Long.valueOf(getNodeValue(rootElement, "ver"));
		} catch (NullPointerException e) {
			chkValues.reset();
		} catch (Exception e) {
			chkValues.reset();
		}
		
		return chkValues;
	}
	
	public UpdateURLValues parseUpUrlXML(String strUpUrlXML) {
		UpdateURLValues upValues = new UpdateURLValues();
		Element rootElement = getRootElementFromXML(strUpUrlXML);
		
		try {
			upValues.mError = Integer.valueOf(getNodeValue(rootElement, "error"));
			// The url tag is read as text and never parsed, so only a bad error tag resets the
			// holder.
			upValues.mStrURL = getNodeValue(rootElement, "url");
		} catch (NullPointerException e) {
			upValues.reset();
		} catch (Exception e) {
			upValues.reset();
		}
		
		return upValues;
	}
	
	public InfoValues parseInfoXML(String strInfoXML) {
		
		InfoValues infoValues = new InfoValues();
		Element rootElement = getRootElementFromXML(strInfoXML);

		try {
			infoValues.mError = Integer.valueOf(getNodeValue(rootElement, "error"));
			infoValues.mSequence = Long.valueOf(getNodeValue(rootElement, "seq"));
			infoValues.mStrTicker = getNodeValue(rootElement, "ticker");
			infoValues.mStrTitle = getNodeValue(rootElement, "title");
			infoValues.mStrContent = getNodeValue(rootElement, "content");
			infoValues.mStrLinkURL = getNodeValue(rootElement, "link");
			// A missing edate or etime is joined as the text null instead of failing, so only one
			// tag being present still gives a non-null string.
			infoValues.mEventEndDate = getNodeValue(rootElement, "edate") + getNodeValue(rootElement, "etime");
			// dtime is parsed last, so a bad value there resets mError but keeps the ticker,
			// title, content, link and date already assigned.
			infoValues.mDelayHour = Integer.valueOf(getNodeValue(rootElement, "dtime"));
		} catch (NullPointerException e) {
			infoValues.reset();
		} catch (Exception e) {
			infoValues.reset();
		}
		
		return infoValues;
	}
	
	private Element getRootElementFromXML(String strXML) {
		Element rootElement = null;
		InputStream in = null;
		
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				fac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder = fac.newDocumentBuilder();

			in = new ByteArrayInputStream(strXML.getBytes("euc-kr"));

			Document doc = builder.parse(in);
			rootElement = doc.getDocumentElement();

		} catch (ParserConfigurationException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns null whenever building, encoding or parsing failed, and callers see that only as
		// missing tags.
		return rootElement;
	}
	
	private String getNodeValue(Element rootElement, String strTagName) {
		String strValue = null;

		try {
			// Reads only the first matching element anywhere below the root, and only the value of
			// its first child. A missing tag, an element with no child or a null root all raise
			// NullPointerException and return null. A first child that is an element gives null as
			// well, because DOM elements have no node value.
			strValue = rootElement.getElementsByTagName(strTagName).item(0)
					.getFirstChild().getNodeValue();
		} catch (NullPointerException e) {

		} catch (DOMException e) {

		}

		return strValue;
	}
	
}
