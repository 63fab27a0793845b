/*
 * An EditText that only passes the inflation constructor through, so layouts can name it.
 */
package com.priririx.struct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextClass extends EditText{

	public EditTextClass(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
