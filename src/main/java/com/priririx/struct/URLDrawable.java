/*
 * A BitmapDrawable that draws nothing itself. It draws the wrapped drawable field once that is
 * set, and logs each draw and its own intrinsic size on construction.
 */
package com.priririx.struct;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class URLDrawable extends BitmapDrawable {

    public Drawable drawable;

    @Override
    public void draw(Canvas canvas) {Log.e("drawable", "draw");
        if(drawable != null) {Log.e("drawable", "= " + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }
    
    public URLDrawable()
    {
    	Log.e("URLDrawable", "height = " + getIntrinsicHeight());
    	Log.e("URLDrawable", "Width = " + getIntrinsicWidth());
    }
}
