/*
 * Lists the user's coupons one group at a time, and the selected tab's position is the group sent
 * to the server. The current group lives in the adapter's couponGrp: tab changes set it and each
 * load reads it. A reply whose group no longer matches is dropped. Claiming a coupon reloads the
 * current group and tells the mine page to refresh, while using one sends the user to the home
 * page.
 */
package com.bradano.bubugao.huawei.components.mine.coupon

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.MyCouponRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.CouponInfo
import com.bradano.bubugao.huawei.bean.DataCoupon
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_my_coupon.*

import retrofit2.Call
import retrofit2.Response

/**
 * 我的优惠券，标签位置即优惠券分组：0 可领取 1 未使用 2 已过期 3 已使用
 */
class MyCouponActivity : ToolbarActivity(), MyCouponRvAdapter.OnClickCouponListener, TabLayout.OnTabSelectedListener {

    /**
     * Order matters: index i becomes couponGrp i, e.g. 已过期 is 2.
     */
    private val titles = listOf("可领取", "未使用", "已过期", "已使用")
    private val couponList: MutableList<CouponInfo> = ArrayList()
    private lateinit var service: RetrofitService
    private lateinit var myCouponRvAdapter: MyCouponRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_coupon_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // The adapter starts on group 0, matching the first tab.
        myCouponRvAdapter = MyCouponRvAdapter(this, 0, R.layout.item_my_coupon, couponList)
        myCouponRvAdapter.listener = this
    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = myCouponRvAdapter
        // Tabs are added before the listener, so the automatic selection of the first tab does not
        // start a second load alongside the one below.
        titles.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        tabLayout.addOnTabSelectedListener(this)
        getCouponList()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The group is set before loading so both the request and the stale-reply check see the
        // new tab.
        myCouponRvAdapter.couponGrp = tab.position
        getCouponList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun getCouponList() {
        onDialogStart()
        // Captured now so the reply can be compared with whatever tab is current when it arrives.
        // For example, switching from tab 0 to tab 1 mid-request makes the group-0 reply be
        // ignored.
        val couponGrp = myCouponRvAdapter.couponGrp
        service.getCouponList(couponGrp.toString())
                .enqueue(object : ServerCallback<DataCoupon>(this) {
                    override fun success(call: Call<BaseBean<DataCoupon>>, response: Response<BaseBean<DataCoupon>>) {
                        // A reply for a tab that is no longer selected is dropped.
                        if (couponGrp != myCouponRvAdapter.couponGrp) return
                        couponList.clear()
                        // The list is replaced, not appended to; body()!! throws if the reply has
                        // no body.
                        couponList.addAll(response.body()!!.data.rows)
                        layout_no_layout.visibility = if (couponList.isEmpty()) View.VISIBLE else View.GONE
                        myCouponRvAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<DataCoupon>>, t: Throwable) {
                        ToastUtil.showToast(this@MyCouponActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * Claims one coupon, then reloads the current group so the list shows the server's new state,
     * and asks the mine page to refresh.
     */
    override fun getCouponClick(position: Int, couponId: String) {
        onDialogStart()
        service.getCoupon(couponId)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@MyCouponActivity, "领取成功")
                        val busEvent = BusEvent()
                        busEvent.mTarget = "update_mine_info"
                        EventBusManager.getInstance().post(busEvent)
                        getCouponList()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@MyCouponActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * 使用：回到首页去选购
     */
    override fun useCoupon(position: Int, couponId: String) {
        val busEvent = BusEvent()
        busEvent.mTarget = "show_home_page"
        // Here position carries the id of the home radio button, not a list index.
        busEvent.position = R.id.rb_main
        EventBusManager.getInstance().post(busEvent)
        finish()
    }
}
