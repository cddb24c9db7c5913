/*
 * A ViewPager subclass that adds no behavior and exposes both the code constructor and the
 * AttributeSet constructor used by layout inflation.
 */
package com.jaldeto.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SuperViewPager extends ViewPager {

    public SuperViewPager(Context context) {
        super(context);
    }

    public SuperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
