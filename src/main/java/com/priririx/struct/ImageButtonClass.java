/*
 * An ImageButton that only passes the inflation constructor through, so layouts can name it.
 */
package com.priririx.struct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonClass extends ImageButton{

	public ImageButtonClass(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
