/*
 * Presents the user's orders as swipeable tabs, one OrderListFragment per order status except the
 * last two. Each fragment gets its status code from the "order_status" argument. The pager is
 * bound to the tab layout, so titles and pages share one index. From initParams until onDestroy
 * the activity listens on the event bus: an "update_order_list" event names a tab, reloads that
 * tab's list if its view exists, and then posts "update_mine_info". Back goes to MainActivity
 * rather than to the previous screen.
 */
package com.bradano.bubugao.huawei.components.mine.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import kotlinx.android.synthetic.main.activity_vp_with_tab.*

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class OrderListActivity : ToolbarActivity() {
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    /**
     * Index of the current tab: it starts from the "type" extra, which is 0 when absent, and then
     * follows each page selection.
     */
    private var type: Int? = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_order_text)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)
        type = intent.getIntExtra("type", 0)
        // Tabs follow the enum's declaration order, so tab i shows status values[i]; for example,
        // six statuses would give four tabs, indexes 0 to 3.
        val values = OrderStatus.values()
        // the last two statuses get no tab
        for (i in 0 until values.size - 2) {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("order_status", values[i].code)
            fragment.arguments = bundle
            titles.add(values[i].value)
            fragments.add(fragment)
        }
        viewPager.adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = type!!
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

                type = position

            }

        })
    }

    override fun initViewParams() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        when (ev.mTarget) {
            "update_order_list" -> {
                // The poster must put a tab index as an Int in mMsg, within the range of
                // fragments, since the value indexes that list directly.
                val position = ev.mMsg as Int
                val fragment = fragments[position] as OrderListFragment
                // A tab whose view is not made yet loads its list when it is first shown.
                if (fragment.view != null) {
                    fragment.getOrderList()//刷新
                }
                updateMineInfo()

            }
        }

    }

    override fun back() {
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought forward and
        // the activities above it are finished, this one included, instead of a new MainActivity
        // being created.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
    private fun updateMineInfo() {

        val event = BusEvent()
        event.mTarget = "update_mine_info"
        EventBusManager.getInstance().post(event)

    }
}
