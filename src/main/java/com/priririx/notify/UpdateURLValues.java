/*
 * Holds the error code and URL that parseUpUrlXML reads from XML.
 */
package com.priririx.notify;

public class UpdateURLValues {
	public int mError;
	public String mStrURL;

	public UpdateURLValues() {
		mError = 0;
	}

	public void reset() {
		mError = 0;
	}
}
