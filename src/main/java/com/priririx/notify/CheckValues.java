/*
 * Holds the error, sequence and version values that parseCheckXML reads from XML.
 */
package com.priririx.notify;

public class CheckValues {
	public int mError;
	public long mSequence;
	public long mVersionNumber;

	public CheckValues() {
		mError = 0;
	}

	public void reset() {
		mError = 0;
	}
}
