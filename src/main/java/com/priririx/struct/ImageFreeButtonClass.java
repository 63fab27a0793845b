/*
 * An ImageButton whose measured size ignores its content: width becomes the larger of the two spec
 * sizes, and height becomes 70% of the height spec.
 */
package com.priririx.struct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageFreeButtonClass extends ImageButton{

	Context mContext = null;
	public ImageFreeButtonClass(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public ImageFreeButtonClass(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public ImageFreeButtonClass(Context context)
	{
		super(context);
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Only the spec sizes are read, not their modes. Specs of 200 and 100 measure as 200 by
		// 70, and the cast truncates, so a height of 101 also gives 70.
		int parantWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parantHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int newWidth = Math.max(parantWidth, parantHeight);
		int newHeight = (int)(parantHeight * 0.7);
		setMeasuredDimension(newWidth, newHeight);
	}
}
