/*
 * Builds one content list row. Every constructor inflates the same layout into itself and fills it
 * from a ContentData. The child views are exposed as public fields for callers to wire up.
 */
package com.priririx.struct;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priririx.R;

public class ContentLayoutClass extends LinearLayout
{
	private Context mContext;
	
	public TextView mContentTitle;
	public TextView mContentDownCount;
	public ImageButtonClass mContentLiftButton;
	public ImageButton mContentLiftFreeButton;
	
	public ContentLayoutClass(Context context, AttributeSet attrs, int defStyle, ContentData Data) 
	{
		super(context, attrs, defStyle);
		mContext = context;
		init(Data);
		
	}
	
	public ContentLayoutClass(Context context, AttributeSet attrs, ContentData Data) 
	{
		super(context, attrs);
		mContext = context;
		init(Data);
	}
	
	public ContentLayoutClass(Context context, ContentData Data)
	{
		super(context);
		mContext = context;
		init(Data);
	}
	
	private void init(ContentData Data) 
	{
	    // Inflating with this as the root makes the layout's views children of this LinearLayout,
	    // so the findViewById calls below can reach them.
	    LayoutInflater.from(mContext).inflate(R.layout.content_listview_bck, this);
	    
	    mContentTitle = (TextView)findViewById(R.id.content_title);
	    mContentLiftButton = (ImageButtonClass)findViewById(R.id.content_lift);
	    mContentLiftFreeButton = (ImageButton)findViewById(R.id.content_free_lift);
	    mContentDownCount = (TextView)findViewById(R.id.download_count);
	    
	    // The title is treated as HTML, so markup in it is rendered and entities are decoded.
	    mContentTitle.setText(Html.fromHtml(Data.content_title));
	    mContentDownCount.setText(Data.down_count);

	    // Exactly one of the two lift buttons is visible. INVISIBLE rather than GONE keeps the
	    // hidden button's space, so rows line up the same either way.
	    if(Data.free_contents == false){
	    	 mContentLiftFreeButton.setVisibility(View.INVISIBLE);
		     mContentLiftButton.setVisibility(View.VISIBLE);
		    }
	    else{
	    	 mContentLiftFreeButton.setVisibility(View.VISIBLE);
		     mContentLiftButton.setVisibility(View.INVISIBLE);
	    }
	}
}
