/*
 * Takes an order's payment number and total from the intent and starts payment through PayUtils
 * with the selected mode. initParams builds the Retrofit service and shows the price. It then
 * calls setHWPay, which hides the WeChat and Alipay rows and selects mode 6 before the user taps
 * anything. On success, a shared BusEvent is posted to refresh the order lists and the course
 * page. After a one-second delay the user moves either to the order list or, when a gift
 * prepayment id was passed, to the gift screen. Failure and cancel only show a toast.
 */
package com.bradano.bubugao.huawei.components.order

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.components.course.SendGiftActivity
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ExitUtils
import com.bradano.bubugao.huawei.utils.PayUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_pay_order.*

class PayOrderActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var server: RetrofitService// 网络请求接口
    // Passed as the mode argument to PayUtils.payImmediately; row clicks and setHWPay overwrite
    // it, so the default of 2 is replaced during initParams.
    private var payMode = "2"// 支付模式(1:支付宝 2:微信 6:华为支付)
    private lateinit var paymentSn: String// 支付订单编号
    private lateinit var grandTtl: String// 订单总额
    // A single event object is reused for every post, so each update method sets its target
    // immediately before posting.
    private val busEvent = BusEvent()
    //谁送礼物预付款订单id
    internal var giftPrimeId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_order
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        paymentSn = intent.getStringExtra("paymentSn")
        grandTtl = intent.getStringExtra("grandTtl")
        //谁送礼物预付款订单id
        giftPrimeId = intent.getStringExtra("gift.prime.id")
        val retrofit = RetrofitUtils.getInstance()
        server = retrofit!!.create(RetrofitService::class.java)
        // Puts the raw total string into the placeholder of the price_text resource.
        tv_price.text = resources.getString(R.string.price_text).format(grandTtl)
        tv_pay_order.setOnClickListener(this)
        rl_wx_container.setOnClickListener(this)
        rl_alipay_container.setOnClickListener(this)
        mRlHWPay.setOnClickListener(this)
        // Runs after the listeners are set, so the screen opens with mode 6 and its tick selected.
        setHWPay()
    }

    override fun initViewParams() {
    }

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        when (v) {
            tv_pay_order -> {
                //防快速多次点击导致生成多个订单
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = System.currentTimeMillis()
                PayUtils.payImmediately(server, this, payMode, paymentSn, grandTtl, object : PayUtils.PayCallback() {
                    override fun success(result: String?) {
                        ToastUtil.showToast(this@PayOrderActivity, "支付成功")
                        //支付成功时，进入不同页面走不同的api接口刷新
                        updateFragment(OrderStatus.ALL.ordinal)
                        updateFragment(OrderStatus.WAIT_TO_COMMENT.ordinal)
                        updateMineCourse()

                        // With no gift id, ExitUtils receives OrderListActivity, a 1000 ms delay
                        // and FLAG_ACTIVITY_CLEAR_TOP. With a gift id, the id is forwarded to
                        // SendGiftActivity instead.
                        if (giftPrimeId == null) {
                            ExitUtils.exitDelayWithFlags(this@PayOrderActivity, OrderListActivity::class.java, 1000,
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        } else {
                            val intent = Intent()
                            intent.putExtra("gift.prime.id", giftPrimeId)
                            intent.setClass(this@PayOrderActivity, SendGiftActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            // Starts the gift screen and finishes this one together, 1000 ms after
                            // success is reported.
                            Handler().postDelayed({
                                startActivity(intent)
                                this@PayOrderActivity.finish()
                            }, 1000)
                        }




                    }

                    override fun fail(code: Int) {
                        ToastUtil.showToast(this@PayOrderActivity, "支付失败")
                    }

                    override fun cancel() {
                        ToastUtil.showToast(this@PayOrderActivity, "支付取消")
                    }
                })
            }
            rl_alipay_container -> {
                payMode = "1"
                selectPayWay(iv_alipay)
            }
            rl_wx_container -> {
                payMode = "2"
                selectPayWay(iv_wx)
            }
            mRlHWPay -> {
                payMode = "6"
                selectPayWay(ivHWPay)
            }
        }
    }

    // Resets all three ticks to the plain icon before marking the chosen one, so only the chosen
    // row shows the green tick.
    private fun selectPayWay(iv: ImageView) {
        iv_wx.setImageResource(R.mipmap.ic_course_tick)
        iv_alipay.setImageResource(R.mipmap.ic_course_tick)
        ivHWPay.setImageResource(R.mipmap.ic_course_tick)
        iv.setImageResource(R.mipmap.ic_green_tick)
    }

    private fun hideHWPay() {
        viewLine3.visibility = View.GONE
        mRlHWPay.visibility = View.GONE
    }

    private fun setHWPay() {
        rl_wx_container.visibility = View.GONE
        view_1.visibility = View.GONE
        rl_alipay_container.visibility = View.GONE
        view_2.visibility = View.GONE

        payMode = "6"
        selectPayWay(ivHWPay)
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "选择支付方式"
    }

    internal fun updateFragment(status: Int) {
        // The order-list target carries the OrderStatus ordinal in mMsg, so each post says which
        // status list it is for.
        busEvent.mTarget = "update_order_list"
        busEvent.mMsg = status
        EventBusManager.instance.post(busEvent)
    }

    internal fun updateMineCourse() {
        busEvent.mTarget = "update_mine_course"
        EventBusManager.instance.post(busEvent)
    }
}
