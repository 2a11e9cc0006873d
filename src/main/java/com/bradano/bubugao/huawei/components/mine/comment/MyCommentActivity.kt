/*
 * Shows the user's comments in three fixed tabs, each a MyCommentFragment paired with one entry of
 * titles. initViewParams builds one fragment per title and then wires them into the pager through
 * initTabLayout. That method also styles the tabs with vertical dividers between them. The tab
 * text comes from titles, and the toolbar title comes from a string resource.
 */
package com.bradano.bubugao.huawei.components.mine.comment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ScreenUtils

import kotlinx.android.synthetic.main.activity_vp_with_tab.*

class MyCommentActivity : ToolbarActivity() {
    private lateinit var service: RetrofitService

    private val titles = listOf("商品评论", "文章评论", "收到回复")
    private val fragments = mutableListOf<Fragment>()
    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        // Comment types start at 1, one per tab
        (1..titles.size).forEach {
            // Fragment i in the list pairs with titles[i] in the adapter, so the first tab asks
            // for type 1 and the third for type 3.
            fragments.add(MyCommentFragment.getInstance(it))
        }

        // The pager adapter is built from fragments here, so the list must already be filled.
        initTabLayout()
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_comment_text)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab

    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    private fun initTabLayout() {
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        // A limit equal to the tab count keeps every tab's fragment when it goes off screen, so
        // switching tabs does not rebuild it.
        viewPager.offscreenPageLimit = titles.size
        viewPager.setCanScroll(true)
        (0 until tabLayout.childCount).forEach {
            val linearLayout = tabLayout.getChildAt(it) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable =
                ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
            // The 10dp padding is converted to pixels for the screen density and trims each
            // divider at its ends.
            linearLayout.dividerPadding =  ScreenUtils.dp2px(this,10f)
        }
    }
}
