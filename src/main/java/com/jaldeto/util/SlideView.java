/*
 * Slides a LinearLayout's content with a decelerating Scroller. Each slid* call starts a scroll
 * from offset 0 over the given milliseconds and invalidates the view. computeScroll then runs on
 * each draw, applies the current offset and asks for another frame until the scroll ends. Left and
 * top moves cover 80% of the measured size; right and bottom moves cover the full size in the
 * negative direction.
 */
package com.jaldeto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideView extends LinearLayout {

	private Scroller scroller;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void slidLeft(int scrollTime) {
		// A positive x scroll moves content left; with a measured width of 500 this scrolls 400
		// px.
		scroller.startScroll(0, 0, (int)(getMeasuredWidth()*.8), 0, scrollTime);
		invalidate();
	}

	public void slidRight(int scrollTime) {
		// Always starts from offset 0, so it slides from the unscrolled position even after an
		// earlier slide.
		scroller.startScroll(0, 0, -getMeasuredWidth(), 0, scrollTime);
		invalidate();
	}
	public void slidTop(int scrollTime) {
		scroller.startScroll(0, 0, 0, (int)(getMeasuredHeight()*.8), scrollTime);
		invalidate();
	}

	public void slidBottom(int scrollTime) {
		scroller.startScroll(0, 0, 0, -getMeasuredHeight(), scrollTime);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while the scroll runs; postInvalidate keeps frames coming until it returns
		// false.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	
	

}
