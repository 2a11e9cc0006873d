package com.bradano.bubugao.huawei.components.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_course.view.*

/**
 * @desc: 课程
 */
class CourseFragment : BaseFragment() {

    // Tab order sets the index passed to each child list, and index 2 is the gift tab.
    private var titles = mutableListOf("已购买", "已过期", "赠送")
    private var fragments: MutableList<Fragment> = ArrayList()

    override fun initParams(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        initTabLayout()
    }

    private fun initTabLayout() {
        rootView.viewPager.adapter = CommonPageAdapter(
            childFragmentManager, getFragments(), titles
        )
        rootView.tabLayout.setupWithViewPager(rootView.viewPager)
        // With three tabs, this limit keeps every page alive rather than recreating it on swipe.
        rootView.viewPager.offscreenPageLimit = titles.size
        rootView.viewPager.setCanScroll(true)

        /**
         * 为标签之间显示分割线
         */
        for (i in 0 until rootView.tabLayout.childCount) {
            // Each child is cast to LinearLayout, so a child of any other type throws
            // ClassCastException.
            val linearLayout = rootView.tabLayout.getChildAt(i) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable =
                ContextCompat.getDrawable(context!!, R.drawable.layout_divider_vertical)
            // This insets each divider by 10dp at its top and bottom.
            linearLayout.dividerPadding = ScreenUtils.dp2px(context!!, 10f)


        }
    }


    private fun getFragments(): List<Fragment> {

        for (i in titles.indices) {
            // Index 2 ("赠送") gets the gift list, and the other tabs get CourseListFragment built
            // with their own index.
            if (i != 2) {
                fragments.add(CourseListFragment.getInstance(i))
            } else {
                fragments.add(GiftCourseListFragment.getInstance(i))
            }
        }

        return fragments
    }

    override fun getLayoutId() = R.layout.fragment_course
}
