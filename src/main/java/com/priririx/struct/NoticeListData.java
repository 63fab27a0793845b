/*
 * Holder pairing a notice's id with its title for a list row.
 */
package com.priririx.struct;


public class NoticeListData {

	public String id;
	public String notice_title;
}
