/*
 * Changes a view's layout height in a straight line over the interpolated time, rewriting its
 * LayoutParams and requesting layout on every frame.
 */
package com.priririx.struct;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Takes the view from the height it has when the animation is made to the given height.
 */
public class ResizeAnimationClass extends Animation{

	private View mView;
	private int mFromHeight;
	private int mToHeight;

	public ResizeAnimationClass(View view, int toHeight)
	{
		mView = view;
		// The start height is read once, here, so the view must already be laid out. An unmeasured
		// view reports 0 and grows from 0.
		mFromHeight = view.getHeight();
		mToHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// For example, going from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 × 0.5 = 200.
		mView.getLayoutParams().height = (int)(mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
