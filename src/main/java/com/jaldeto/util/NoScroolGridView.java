/*
 * Makes a GridView report a height tall enough for all of its rows instead of a scrolling window,
 * so it can sit inside a scrolling parent.
 */
package com.jaldeto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScroolGridView extends GridView {

	public NoScroolGridView(Context context) {
		super(context);
	}

	public NoScroolGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScroolGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 because a measure spec keeps its mode in the top two
		// bits, so the size must fit in the lower 30.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
