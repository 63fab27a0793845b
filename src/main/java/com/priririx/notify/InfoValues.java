/*
 * Holds the notification fields that parseInfoXML reads from XML. reset clears only mError and
 * leaves the other fields as they were parsed.
 */
package com.priririx.notify;

public class InfoValues {
	public int mError;
	public long mSequence;
	public String mStrTicker;
	public String mStrTitle;
	public String mStrContent;
	public String mStrLinkURL;
	public String mEventEndDate;
	public int mDelayHour;

	public InfoValues() {
		mError = 0;
	}

	public void reset() {
		mError = 0;
	}
}
