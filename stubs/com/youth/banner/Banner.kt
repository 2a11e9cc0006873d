// Stand-in for com.youth.banner.Banner (Banner 1.4.x, not served by a registry): an image pager on the
// support ViewPager with dot indicators, optional auto play and a click listener.
package com.youth.banner

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private val playHandler = Handler(Looper.getMainLooper())
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var autoPlay = true
    private var listener: OnBannerListener? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Fixed at 2000 ms and attrs are never read, while Banner 1.4 also takes the delay from XML
     * attributes and setDelayTime.
     */
    private val delayTime = 2000L

    private val playTask = object : Runnable {
        override fun run() {
            if (images.size > 1) {
                // After the last image this scrolls back across every page to the first, and a
                // touch does not pause it; Banner 1.4 adds copies of the end images so the loop
                // wraps in one step, and stops auto play while the banner is touched.
                pager.currentItem = (pager.currentItem + 1) % images.size
                playHandler.postDelayed(this, delayTime)
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val dp = resources.displayMetrics.density
        indicator.gravity = Gravity.CENTER
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        lp.bottomMargin = (10 * dp).toInt()
        addView(indicator, lp)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectDot(position)
            }
        })
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setImages(imageUrls: List<*>?): Banner {
        images = imageUrls ?: emptyList<Any>()
        return this
    }

    fun isAutoPlay(isAutoPlay: Boolean): Banner {
        autoPlay = isAutoPlay
        return this
    }

    /** 5 left, 6 center, 7 right (BannerConfig.LEFT / CENTER / RIGHT). */
    fun setIndicatorGravity(type: Int): Banner {
        indicator.gravity = when (type) {
            5 -> Gravity.START or Gravity.CENTER_VERTICAL
            7 -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        this.listener = listener
        return this
    }

    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener): Banner {
        pageChangeListener?.let { pager.removeOnPageChangeListener(it) }
        pageChangeListener = onPageChangeListener
        pager.addOnPageChangeListener(onPageChangeListener)
        return this
    }

    fun start(): Banner {
        playHandler.removeCallbacks(playTask)
        val items = images
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageLoader?.displayImage(container.context, items[position], imageView)
                imageView.setOnClickListener { listener?.OnBannerClick(position) }
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        buildDots(items.size)
        if (autoPlay && items.size > 1) playHandler.postDelayed(playTask, delayTime)
        return this
    }

    private fun buildDots(count: Int) {
        indicator.removeAllViews()
        if (count < 2) return
        val size = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val dot = View(context)
            val lp = LinearLayout.LayoutParams(size, size)
            lp.leftMargin = size / 2
            lp.rightMargin = size / 2
            indicator.addView(dot, lp)
        }
        selectDot(pager.currentItem)
    }

    private fun selectDot(position: Int) {
        for (i in 0 until indicator.childCount) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(if (i == position) 0xFFFFFFFF.toInt() else 0x88FFFFFF.toInt())
            indicator.getChildAt(i).background = shape
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playHandler.removeCallbacks(playTask)
        if (autoPlay && images.size > 1 && pager.adapter != null) playHandler.postDelayed(playTask, delayTime)
    }

    override fun onDetachedFromWindow() {
        playHandler.removeCallbacks(playTask)
        super.onDetachedFromWindow()
    }
}
