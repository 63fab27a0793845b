/*
 * Public-field holder for one content item's comment-related strings, plus a Bitmap that stays
 * null until assigned.
 */
package com.priririx.struct;

import android.graphics.Bitmap;


public class ContentCommentData {

	
	public String id;
	public String content_title;
	public String bid;
	public String service_gu;
	public String comment_count;
	public String uploader_yn;
	public String pay_user;
	public String user_id;
	public String content_memo;
	public String comment;
	public String seq_no;
	
	public Bitmap bitmap = null;
}
