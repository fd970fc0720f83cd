/*
 * A ViewPager whose touch handling is switched off, so pages change only through code such as
 * setCurrentItem, never by swiping.
 */
package com.elvano.noticesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滚动的ViewPager
 *
 */
public class ViewPagerWithoutScroll extends ViewPager {

    public ViewPagerWithoutScroll(Context context) {
        super(context);
    }

    public ViewPagerWithoutScroll(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Returning false leaves all gestures to the child pages, so the pager never starts a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 不拦截事件，当前控件不处理滑动
        return false;
    }

    /**
     * Also returns false here, so touches that reach the pager itself are not consumed and cannot
     * move pages.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
