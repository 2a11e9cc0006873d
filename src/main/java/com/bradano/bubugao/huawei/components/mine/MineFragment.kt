/*
 * Builds the user's profile tab. It shows a header with avatar, nickname, member code and counts,
 * a row of order-status shortcuts, and entries that open the other personal screens. initView
 * creates one text tab per OrderStatus value after the first and before the last two. bindData
 * later rewrites those labels with counts, and both walk the enum with the same offset of one.
 * Profile data loads at start only for a logged-in user and reloads on an "update_mine_info" or
 * "update_mine_info_every_time" bus event. Registration on the bus happens in initParams and is
 * undone in onDestroy.
 */
package com.bradano.bubugao.huawei.components.mine

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataMineInfo
import com.bradano.bubugao.huawei.components.course.PlayHistoryActivity
import com.bradano.bubugao.huawei.components.home.ShopCarActivity
import com.bradano.bubugao.huawei.components.mine.collection.CollectionActivity
import com.bradano.bubugao.huawei.components.mine.comment.MyCommentActivity
import com.bradano.bubugao.huawei.components.mine.coupon.MyCouponActivity
import com.bradano.bubugao.huawei.components.mine.message.MyMessageActivity
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.components.mine.refund.RefundListActivity
import com.bradano.bubugao.huawei.components.mine.score.MyScoreActivity
import com.bradano.bubugao.huawei.components.mine.setting.SettingActivity
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_mine.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * 我的
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    private lateinit var service: RetrofitService

    /**
     * One tab per order status that OrderListActivity shows (all but the last two), except ALL,
     * which ll_all_order opens; the index into this list + 1 is the OrderStatus ordinal.
     */
    private val orderStatusViews: MutableList<TextView> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        EventBusManager.getInstance().register(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val values = OrderStatus.values()
        // For example, if OrderStatus had six values, i would take 1, 2 and 3, giving three tabs
        // for ordinals 1 to 3.
        for (i in 1 until values.size - 2) {
            val textView = TextView(context)
            // A width of 0 with weight 1 splits the row equally among the tabs.
            textView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            textView.gravity = Gravity.CENTER
            textView.text = values[i].value
            // The generated tabs match none of the fixed views in onClick, so their clicks fall
            // through to the else branch.
            textView.setOnClickListener(this)
            rootView.ll_order_status.addView(textView)
            orderStatusViews.add(textView)
        }
        // All these fixed entries share this fragment's single click handler.
        listOf(rootView.rl_person_info, rootView.ll_all_order, rootView.tv_score_num, rootView.tv_coupon_num,
                rootView.tv_collection_num, rootView.ll_message, rootView.tv_comment, rootView.tv_refund,
                rootView.tv_play_history, rootView.tv_shop_car, rootView.tv_setting).forEach {
            it.setOnClickListener(this)
        }
    }

    override fun initViewParams() {
        // MainActivity creates every tab at start, logged in or not; the mine tab loads only for a user.
        if (LoginUtil.isLogin(context!!)) {
            getMineInfo()
        }
    }

    override fun onClick(v: View?) {
        val r = rootView
        when (v) {
            r.rl_person_info -> startActivity(Intent(context, PersonInfoActivity::class.java))
            r.ll_all_order -> startActivity(Intent(context, OrderListActivity::class.java).putExtra("type", OrderStatus.ALL.ordinal))
            r.tv_score_num -> startActivity(Intent(context, MyScoreActivity::class.java))
            r.tv_coupon_num -> startActivity(Intent(context, MyCouponActivity::class.java))
            r.tv_collection_num -> startActivity(Intent(context, CollectionActivity::class.java))
            r.ll_message -> startActivity(Intent(context, MyMessageActivity::class.java))
            r.tv_comment -> startActivity(Intent(context, MyCommentActivity::class.java))
            r.tv_refund -> startActivity(Intent(context, RefundListActivity::class.java))
            r.tv_play_history -> startActivity(Intent(context, PlayHistoryActivity::class.java))
            r.tv_shop_car -> startActivity(Intent(context, ShopCarActivity::class.java))
            r.tv_setting -> startActivity(Intent(context, SettingActivity::class.java))
            else -> {
                // indexOf returns -1 for any view not in the list, and such clicks are ignored.
                // For example, the second tab (index 1) opens the order list with type 2.
                val index = orderStatusViews.indexOf(v)
                if (index != -1) {
                    startActivity(Intent(context, OrderListActivity::class.java).putExtra("type", index + 1))
                }
            }
        }
    }

    private fun getMineInfo() {
        service.getMineInfo().enqueue(object : ServerCallback<DataMineInfo>(context!!) {
            override fun success(call: Call<BaseBean<DataMineInfo>>, response: Response<BaseBean<DataMineInfo>>) {
                // a reply that comes after the screen has gone binds nothing
                if (context != null) bindData(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataMineInfo>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            // This load shows no dialog, so there is nothing to close here.
            override fun completion() {
            }
        })
    }

    private fun bindData(info: DataMineInfo) {
        val r = rootView
        GlideUtils.loadAsCircle(context!!, info.imgUrl, r.iv_avatar)
        r.tv_nick_name.text = info.nick
        r.tv_member_code.text = getString(R.string.member_code_text, info.memCode)
        r.tv_score_num.text = getString(R.string.mine_count_text, info.totalScore, "积分")
        r.tv_coupon_num.text = getString(R.string.mine_count_text, info.couponNum, "优惠券")
        r.tv_collection_num.text = getString(R.string.mine_count_text, info.collectNum, "收藏")
        r.tv_unread_num.text = info.unreadMsgNum
        // The badge hides only when the text is exactly "0". Any other text leaves it shown.
        r.tv_unread_num.visibility = if (info.unreadMsgNum == "0") View.GONE else View.VISIBLE
        val values = OrderStatus.values()
        for (i in orderStatusViews.indices) {
            val status = values[i + 1]
            // Counts are looked up by the status code as a string key, so a code of 3 reads
            // orderNum["3"]. A status missing from the map shows 0.
            orderStatusViews[i].text = getString(R.string.mine_count_text, info.orderNum[status.code.toString()] ?: "0", status.value)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Both event names lead to the same reload. A logged-out user gets no request.
        if (busEvent.mTarget == "update_mine_info" || busEvent.mTarget == "update_mine_info_every_time") {
            if (LoginUtil.isLogin(context!!)) {
                getMineInfo()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in initParams, so events stop reaching a destroyed
        // fragment.
        EventBusManager.getInstance().unregister(this)
    }
}
