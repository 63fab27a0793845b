/*
 * Holder for a user's account values as strings; the three counters default to "0" and error stays
 * null unless set.
 */
package com.priririx.struct;


public class UserInfoData {

	
	public String user_id;
	public String grade;
	public String point;
	public String cash;
	public String profit;
	public String color_cnt = "0";
	public String bold_cnt = "0";
	public String lift_cnt = "0";
	public String alarm;
	public String coupon;
	public String freepass_name;
	public String freepass_date;
	public String error = null;
}
