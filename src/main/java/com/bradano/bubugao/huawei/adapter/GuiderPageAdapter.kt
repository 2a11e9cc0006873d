/*
 * A ViewPager adapter that builds a new full-size, center-cropped ImageView for each drawable id
 * on demand and removes it when the pager destroys that page. The view itself serves as the page
 * key.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One full-screen image page per drawable resource id.
 */
class GuiderPageAdapter(private val context: Context, private val pics: MutableList<Int>) : PagerAdapter() {

    override fun getCount(): Int = pics.size

    /**
     * instantiateItem returns the ImageView as the key, so an identity check matches each page to
     * its view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(pics[position])
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
