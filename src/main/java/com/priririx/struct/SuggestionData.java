/*
 * Holder for one suggestion: user, device OS version and model, type and text.
 */
package com.priririx.struct;


public class SuggestionData {

	
	public String user_id;
	public String os_version;
	public String model;
	public String type;
	public String suggestion;
}
