/*
 * Shows the user's collected goods and articles as two tabs over a swipeable pager, and forwards
 * edit-bar actions to whichever tab is selected by posting BusEvent objects through
 * EventBusManager. initParams must build both fragments before initTabLayout hands them to the
 * adapter; it also registers this activity on the bus, and onDestroy unregisters it. Incoming
 * events can set the check-all state or leave edit mode. Each onResume posts a refresh request,
 * and entering edit mode hides the tabs and locks swiping, so the selected tab stays fixed while
 * editing.
 */
package com.bradano.bubugao.huawei.components.mine.collection

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.EditableActivity
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.utils.ScreenUtils
import com.bradano.bubugao.huawei.views.CustomViewPager
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 收藏
 */

class CollectionActivity : EditableActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }

    /**
     * Order must match fragments: index 0 is goods and index 1 is articles, which every when block
     * below depends on.
     */
    private val titles = listOf("商品", "文章")

    private val fragments = mutableListOf<Fragment>()

    /**
     * 商品收藏
     */
    private lateinit var goodsColectionFragment: GoodsCollectionFragment

    /**
     * 文章收藏
     */
    private lateinit var articleCollectionFragment: ArticleCollectionFragment

    /**
     * One shared instance is reused for every outgoing edit, check-all and delete event, with
     * mTarget and mMsg overwritten before each post.
     */
    private val busEvent =BusEvent()

    override fun initParams(savedInstanceState: Bundle?) {

        goodsColectionFragment = GoodsCollectionFragment()
        articleCollectionFragment = ArticleCollectionFragment()
        fragments.add(goodsColectionFragment)
        fragments.add(articleCollectionFragment)
        initTabLayout()
        EventBusManager.getInstance().register(this)
    }

    private fun initTabLayout() {

        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        // With a limit of 2, both pages are kept alive when off screen instead of being destroyed.
        viewPager.offscreenPageLimit = titles.size
        viewPager.setCanScroll(true)


        // Casts each direct child of the TabLayout to LinearLayout and draws a vertical divider
        // between its children, inset 10dp at each end.
        for (i in 0..(tabLayout.childCount - 1)) {
            val linearLayout = tabLayout.getChildAt(i) as LinearLayout
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            linearLayout.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
            linearLayout.dividerPadding = ScreenUtils.dp2px(this, 10f)
        }
    }

    override fun initViewParams() {
        tabLayout.tabMode = TabLayout.MODE_FIXED
        cb_check_all.setOnCheckedChangeListener(this)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent( ev: BusEvent) {
        val target = ev.mTarget
        if (target != null) {
            when (target) {
                "check_all"->{
                   // mMsg must be a Boolean here, or the cast throws ClassCastException.
                   checkAll(ev.mMsg as Boolean,false)
                }
                "no_edit"-> {
                     // The guard makes a repeated no_edit event do nothing; it restores the tabs
                     // and swiping without posting anything back.
                     if (isEditBarVisible) {
                         setEditBarVisible(false)
                         tabLayout.visibility = View.VISIBLE
                         viewPager.setCanScroll(true)
                    }

                 }
            }
        }
    }


    override fun getToolBarTitle() = resources.getString(R.string.my_collection_text)


    override fun onResume() {
        super.onResume()
        // Uses a separate event so the shared busEvent's target and message are left unchanged.
        val refresh = BusEvent()
        refresh.mTarget = "event.refresh.collection"
        EventBusManager.getInstance().post(refresh)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    override fun onEditStatusChanged(isEditable: Boolean) {
        viewPager.setCanScroll(!isEditable)
        tabLayout.visibility = if (isEditable) View.GONE else View.VISIBLE
        // For any position other than 0 or 1, mTarget keeps whatever value the previous post left.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                busEvent.mTarget = "show_goods_selection"
            }
            1 -> {
                busEvent.mTarget = "show_article_selection"
            }
        }
        busEvent.mMsg = isEditable
        EventBusManager.getInstance().post(busEvent)

    }

    override fun onCheckAll(isChecked: Boolean) {

        when (tabLayout.selectedTabPosition) {
            0 ->{
                busEvent.mTarget = "select_goods_all"
            }
            1 -> {
                busEvent.mTarget = "select_article_all"
            }
        }
        busEvent.mMsg = isChecked
        EventBusManager.getInstance().post(busEvent)


    }

    /**
     * mMsg is not set here, so the event carries the value left by the last edit-status or
     * check-all post.
     */
    override fun onDelete() {
        when (tabLayout.selectedTabPosition) {
            0 -> {
                busEvent.mTarget = "cancel_goods_collect"
            }
            1 -> {
                busEvent.mTarget = "cancel_article_collect"
            }
        }
        EventBusManager.getInstance().post(busEvent)
    }
}
