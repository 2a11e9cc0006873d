/*
 * Shows a set of image URLs full screen, one per page, in a ViewPager with an "n/total" label.
 * initParams reads the URLs and the start index from the launching Intent before initViewParams
 * builds the pager. The inner adapter creates each page's ImageView on demand.
 */
package com.bradano.bubugao.huawei.imagebrowser

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_image_browser.*

/**
 * 图片浏览：imgUrl 的图片左右翻页，从 item_position 那张开始；点图片关闭
 */
class ImageBrowserAcitvity : BaseActivity() {
    private var imgUrls = arrayOf<String>()
    private var itemPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_image_browser
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty array, so the adapter reports zero pages instead
        // of failing.
        imgUrls = intent.getStringArrayExtra("imgUrl") ?: arrayOf()
        itemPosition = intent.getIntExtra("item_position", 0)
    }

    override fun initViewParams() {
        vp_image_browser.adapter = ImageBrowserAdapter()
        vp_image_browser.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
            }
        })
        // Setting the start page reports no page change when it equals the current page, for
        // example index 0, so the label is also set directly below. Position 2 of 5 reads "3/5".
        vp_image_browser.currentItem = itemPosition
        showIndex(itemPosition)
    }

    private fun showIndex(position: Int) {
        tv_image_index.text = "${position + 1}/${imgUrls.size}"
    }

    private inner class ImageBrowserAdapter : PagerAdapter() {
        override fun getCount(): Int = imgUrls.size

        /**
         * instantiateItem returns the ImageView itself as the page key, so a view matches its key
         * only by identity.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@ImageBrowserAcitvity)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            GlideUtils.loadImageView(this@ImageBrowserAcitvity, imgUrls[position], imageView)
            imageView.setOnClickListener { finish() }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key is the view added in instantiateItem, so removing it detaches exactly that
            // page.
            container.removeView(obj as View)
        }
    }
}
