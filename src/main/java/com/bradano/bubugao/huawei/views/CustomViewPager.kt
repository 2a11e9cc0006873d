/*
 * Makes both touch interception and touch handling depend on canScroll. With it false, the pager
 * neither takes touches from its children nor pages on a swipe, while setCurrentItem still changes
 * pages.
 */
package com.bradano.bubugao.huawei.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Swiping stays on until setCanScroll(false) is called.
     */
    private var canScroll = true

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }
}
