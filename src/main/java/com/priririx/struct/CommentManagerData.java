/*
 * Plain holder for a comment's text, its user id and a seller flag.
 */
package com.priririx.struct;


public class CommentManagerData {

	public String coment_content;
	public boolean seller;
	public String user_id;
	
}
