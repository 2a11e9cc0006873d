// Stand-in for com.flyco.tablayout.SlidingTabLayout (FlycoTabLayout 2.1.x, not served): the design
// TabLayout bound to a ViewPager with the given titles.
package com.flyco.tablayout

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    private var boundPager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private var tabListener: OnTabSelectedListener? = null

    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        boundPager?.let { old -> pageListener?.let { old.removeOnPageChangeListener(it) } }
        tabListener?.let { removeOnTabSelectedListener(it) }
        removeAllTabs()
        // Titles are not checked against the page count; FlycoTabLayout throws
        // IllegalStateException when they are empty or differ in number.
        for (title in titles) addTab(newTab().setText(title), false)
        getTabAt(vp.currentItem)?.select()
        pageListener = TabLayoutOnPageChangeListener(this)
        vp.addOnPageChangeListener(pageListener!!)
        tabListener = ViewPagerOnTabSelectedListener(vp)
        addOnTabSelectedListener(tabListener!!)
        boundPager = vp
    }
}
