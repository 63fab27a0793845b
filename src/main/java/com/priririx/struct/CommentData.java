/*
 * Plain holder for one comment's id, text and type, plus two lists that start empty.
 */
package com.priririx.struct;

import java.util.ArrayList;


public class CommentData {

	
	public String id;
	public String comment;
	public ArrayList<String> idList = new ArrayList<String>();
	public String comment_type;
	public ArrayList<String> commentList = new ArrayList<String>();
}
