/*
 * Shows a swipeable first-run guide whose page images come from the launching intent, with a page
 * indicator and a slogan that follow the current page. initParams reads the image list and lays
 * the window out under a transparent status bar, and initView then builds the pager from that
 * list, so the list must be set first. The skip and got-it buttons each open MainActivity, store
 * that the app has been opened, and finish this screen.
 */
package com.bradano.bubugao.huawei

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.bradano.bubugao.huawei.adapter.GuiderPageAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.bradano.bubugao.huawei.utils.stateBar.StatusBarUtil
import kotlinx.android.synthetic.main.activity_guider_page.*

class GuiderPageActivity :  BaseActivity() {

    private var pagesUrls: MutableList<Int> = ArrayList()

    override fun initParams(savedInstanceState: Bundle?) {
        // The size of this list sets the page count, the indicator length and which page counts as
        // last.
        pagesUrls = intent.getIntegerArrayListExtra("guide.pic.url")

        if (Build.VERSION.SDK_INT >= 21) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        StatusBarUtil.statusBarLightMode(this, true)


    }


    override fun initViewParams() {

    }

    private lateinit var pageAdapter: GuiderPageAdapter

    override fun initView(savedInstanceState: Bundle?) {

        pageAdapter = GuiderPageAdapter(this, pagesUrls)

        viewPager.adapter = pageAdapter
        // A limit equal to the page count keeps every guide page built while swiping.
        viewPager.offscreenPageLimit = pagesUrls.size
        indicator.setViewPager(viewPager, pagesUrls.size)
        val background = tv_jump_page.background
        // Alpha runs from 0 to 255, so 100 leaves the skip button's background partly see-through.
        background.alpha = 100

        tv_jump_page.setOnClickListener {

            // 跳转
            startActivity(Intent(this, MainActivity::class.java))
            // 存储为不是第一次进入

            ShareUtil(this@GuiderPageActivity).setOpenStatue("is_first_open", false)

            // 销毁
            finish()
        }
        stvGotIt.setOnClickListener {
            // 跳转
            startActivity(Intent(this, MainActivity::class.java))
            // 存储为不是第一次进入
            ShareUtil(this@GuiderPageActivity).setOpenStatue("is_first_open", false)
            // 销毁
            finish()
        }

        val slogans: Array<String> =
            arrayOf("全年龄段的优质内容学习平台", "精心打磨每一类细分领域课程", "发现生活，发现细节")


        // ViewPager does not call onPageSelected for the page it starts on, so the first slogan is
        // set here.
        mTvSlogan.text = slogans[0]

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }


            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }


            override fun onPageSelected(position: Int) {
                // Slogans are indexed by page position, so the guide must have no more pages than
                // the three entries in slogans.
                mTvSlogan.text = slogans[position]
                // With three pages, position 2 hides skip and shows got-it, and swiping back
                // restores skip.
                if (position == pagesUrls.size - 1) {
                    tv_jump_page.visibility = View.INVISIBLE
                    stvGotIt.visibility = View.VISIBLE
                } else {
                    tv_jump_page.visibility = View.VISIBLE
                    stvGotIt.visibility = View.INVISIBLE

                }
            }

        })

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_guider_page
    }

}
