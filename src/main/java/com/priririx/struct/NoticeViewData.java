/*
 * Public-field holder for one notice's detail strings; buy_status starts false until set.
 */
package com.priririx.struct;


public class NoticeViewData {
	
	public String id;
	public String title;
	public String selected_item;
	public String message;
	public String perm_gu;
	public String req_rate;
	public String flog_rate;
	public String upload_point_tot;

	public boolean buy_status = false;
	
	public String upload_point;
}
