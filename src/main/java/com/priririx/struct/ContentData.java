/*
 * Holder for one content list row; free_contents decides which lift button ContentLayoutClass
 * shows.
 */
package com.priririx.struct;


public class ContentData {

	public String content_id;
	public String content_title;
	public String comment_count;
	public String down_count;
	public boolean mCheck = false;
	
	public boolean free_contents = false;
}
