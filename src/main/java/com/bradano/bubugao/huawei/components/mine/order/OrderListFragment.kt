/*
 * Shows one tab of the user's order list, filtered by an order status passed in the fragment
 * arguments, and drives each order's actions. The full list is fetched once, when the fragment
 * first becomes visible, and replaces the contents of the shared orderList that the adapter
 * displays. Buttons inside a row are told apart by their text, and each one either opens another
 * screen or calls the order service. After a cancel, delete, receipt confirmation or a result from
 * the detail screen, the row is removed locally. Bus events then tell other screens to refresh,
 * and these events reuse a single BusEvent instance.
 */
package com.bradano.bubugao.huawei.components.mine.order

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.MyOrderRvAdapter
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataOrder
import com.bradano.bubugao.huawei.components.mine.comment.PublishCommentActivity
import com.bradano.bubugao.huawei.components.mine.refund.ApplyRefundActivity
import com.bradano.bubugao.huawei.components.mine.refund.ChooseRefundTypeActivity
import com.bradano.bubugao.huawei.components.order.PayOrderActivity
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.PayUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the row and row-button click listener for the adapter and as the pull-to-refresh
 * listener for the layout.
 */
class OrderListFragment : BaseLazyFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {
    /**
     * Created in initView, so it must not be touched before the view is set up.
     */
    private lateinit var orderRvAdapter: MyOrderRvAdapter
    private var orderStatus = 0
    /**
     * This same list instance is handed to the adapter, so changes made to it here show up after
     * the matching notify call.
     */
    private var orderList: MutableList<DataOrder> = mutableListOf()

    /**
     * The toast in getOrderList only fires when page is above 1 and fewer than pageCount orders
     * arrive, for example 7 orders on page 2.
     */
    private var page = 1
    private var pageCount=10
    private val service: RetrofitService =
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

    /**
     * One event object is shared by both post helpers, so a field set by one post is still present
     * in the next.
     */
    private val busEvent: BusEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun onFragmentFirstVisible() {
        getOrderList()
    }

    override fun initView(view: View) {
        // Defaults to 0 when the key is missing, but throws if the fragment has no arguments at
        // all.
        orderStatus = arguments?.getInt("order_status", 0)!!

        orderRvAdapter = MyOrderRvAdapter(context!!, R.layout.item_my_order, orderList)
        orderRvAdapter.setOnItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv).adapter = orderRvAdapter

        view.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        // Load-more is switched off, so loadMore is not expected to do any loading.
        view.findViewById<PullToRefreshLayout>(R.id.pullLayout).setCanLoadMore(false)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun onItemClick(itemView: View, position: Int) {
        var intent = Intent()
        // The position travels as a String and comes back through onActivityResult, where it is
        // parsed to pick the row to remove.
        intent.putExtra("bookingNo", orderList[position].bookingNo)
        intent.putExtra("item_position", position.toString())
        intent.setClass(context!!, OrderDetailActivity::class.java)
        startActivityForResult(intent, CANCEL_ORDER_CODE)
    }

    override fun onItemChildClick(childView: View, position: Int) {
        // Buttons are matched by their visible label, so the adapter's button texts must equal
        // these string resources exactly, and any other text does nothing.
        val buttonText = (childView as TextView).text.toString()
        val bookingNo = orderList[position].bookingNo

        when (buttonText) {
            resources.getString(R.string.pay_immediately_text) -> {//立即支付
                // Only the first item's activeStatus is checked here, and "N" blocks payment with
                // a toast. payImmediately then runs its own check on all items.
                if (orderList[position].orderInfo[0].activeStatus!="N"){
                    payImmediately(position)
                }else{
                    ToastUtil.showToast(context,"该商品已下架")
                }

            }
            resources.getString(R.string.cancel_order_text) -> {//取消订单
                cancelOrder(position)
            }
            resources.getString(R.string.confirm_receive_text) -> {//确认收货
                confirmReceived(position)
            }
            // Refund and after-sale pass the same three extras and differ only in the target
            // activity.
            resources.getString(R.string.apply_refund_text) -> { //申请退款
                val grandTtl = orderList[position].grandTtl
                startActivity(
                    Intent(
                        context!!,
                        ApplyRefundActivity::class.java
                    )
                        .putExtra("bookingNo", bookingNo)
                        .putExtra("grandTtl", grandTtl)
                        .putParcelableArrayListExtra("order_info", orderList[position].orderInfo)
                )
            }
            resources.getString(R.string.apply_after_sale_text) -> { //申请售后
                val grandTtl = orderList[position].grandTtl
                startActivity(
                    Intent(
                        context!!,
                        ChooseRefundTypeActivity::class.java
                    )
                        .putExtra("bookingNo", bookingNo)
                        .putExtra("grandTtl", grandTtl)
                        .putParcelableArrayListExtra("order_info", orderList[position].orderInfo)
                )
            }
            resources.getString(R.string.check_delivery_text) -> { //查看物流
                startActivity(
                    Intent(context!!, DeliveryDetailActivity::class.java)
                        .putExtra("bookingNo", bookingNo)
                )
            }
            resources.getString(R.string.comment_text) -> {  //评价
                startActivity(
                    Intent(context!!, PublishCommentActivity::class.java)
                        .putExtra("order_status", orderStatus)
                        .putExtra("bookingNo", bookingNo)
                )
            }
            resources.getString(R.string.del_order_text) -> {
                deleteOrder(position)
            }

        }
    }

    /**
     * Only closes the load-more indicator, and no request is sent.
     */
    override fun loadMore() {
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishLoadMore()
    }

    /**
     * Only ends the refresh animation, so the list is not fetched again by a pull.
     */
    override fun refresh() {
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).finishRefresh()
    }

    /**
     * Shows the progress dialog, and the callback's completion hides it again whether the call
     * succeeds or fails.
     */
    fun getOrderList() {

        onDialogStart()
        service.getOrderList(orderStatus.toString())
            .enqueue(object : ServerCallback<List<DataOrder>>(context!!) {
                override fun success(
                    call: Call<BaseBean<List<DataOrder>>>,
                    response: Response<BaseBean<List<DataOrder>>>
                ) {
                    // The response replaces the whole list rather than adding to it, so a full
                    // notifyDataSetChanged follows.
                    if (orderList.isNotEmpty()) orderList.clear()
                    // Throws if the response body is null.
                    orderList.addAll(response.body()!!.data)
                    if (response.body()!!.data.size < pageCount && page > 1) {
                        ToastUtil.showToast(
                            this@OrderListFragment.context,
                            getString(R.string.txt_nothing_tips)
                        )
                    }
                    // An empty result shows the no-data layout over the list, and any other result
                    // hides it.
                    if (orderList.size == 0) {

                        view?.findViewById<View>(R.id.layout_no_layout)?.visibility = View.VISIBLE
                    } else {

                        view?.findViewById<View>(R.id.layout_no_layout)?.visibility = View.GONE
                    }
                    orderRvAdapter.notifyDataSetChanged()
                }

                override fun fail(call: Call<BaseBean<List<DataOrder>>>, t: Throwable) {
                    ToastUtil.showToast(this@OrderListFragment.context, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }


            })

    }

    /**
     * 删除订单
     */
    private fun deleteOrder(position: Int) {
        // The position is captured when the dialog opens and is used again after the server
        // replies.
        AlertDialog.Builder(context)
            .setMessage("确认删除订单？")
            .setPositiveButton("是") { dialog, which ->
                onDialogStart()
                service.deleteOrder(orderList[position].bookingNo)
                    .enqueue(object : ServerCallback<Any>(context!!) {
                        override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                            ToastUtil.showToast(this@OrderListFragment.context, "删除成功")
                            // Removes the row locally without refetching, and the range change
                            // makes the rows that remain rebind so that later clicks report their
                            // shifted positions.
                            orderList.removeAt(position)
                            orderRvAdapter.notifyItemRemoved(position)
                            orderRvAdapter.notifyItemRangeChanged(0, orderList.size)

                            // A delete only asks the mine screen to refresh, while cancel and
                            // confirm-receipt also post a list update.
                            updateMineInfo()
                        }
                        override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                            ToastUtil.showToast(this@OrderListFragment.context, t.message)
                        }

                        override fun completion() {
                            onDialogEnd()

                        }
                    })
            }
            .setNegativeButton("否", null)
            .create().show()
    }


    /**
     * Same flow as deleteOrder, except that success also posts a list refresh aimed at the ALL
     * tab.
     */
    private fun cancelOrder(position: Int) {
        AlertDialog.Builder(context)
            .setMessage("确认取消订单？")
            .setPositiveButton("是") { dialog, which ->
                onDialogStart()
                service.cancelOrder(orderList[position].bookingNo)
                    .enqueue(object : ServerCallback<Any>(context!!) {
                        override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                            ToastUtil.showToast(this@OrderListFragment.context, "取消成功")
                            orderList.removeAt(position)
                            orderRvAdapter.notifyItemRemoved(position)
                            orderRvAdapter.notifyItemRangeChanged(0, orderList.size)

                            // The ALL tab's ordinal is sent as the message, so listeners can tell
                            // which tab to reload.
                            updateFragment(OrderStatus.ALL.ordinal)
                            updateMineInfo()
                        }
                        override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                            ToastUtil.showToast(this@OrderListFragment.context, t.message)
                        }

                        override fun completion() {
                            onDialogEnd()

                        }
                    })
            }
            .setNegativeButton("否", null)
            .create().show()
    }

    /**
     * 确认收货
     */
    private fun confirmReceived(position: Int) {
        // Unlike delete and cancel, this runs at once, with no confirmation dialog.
        onDialogStart()
        service.confirmReceived(orderList[position].bookingNo)
            .enqueue(object : ServerCallback<String>(context!!) {
                override fun success(
                    call: Call<BaseBean<String>>,
                    response: Response<BaseBean<String>>
                ) {
                    ToastUtil.showToast(this@OrderListFragment.context, "确认收货成功")
                    orderList.removeAt(position)
                    orderRvAdapter.notifyItemRemoved(position)
                    orderRvAdapter.notifyItemRangeChanged(0, orderList.size)
                    // Notify the order list  page to update the page.
                    updateFragment(OrderStatus.ALL.ordinal)
                    updateMineInfo()
                }

                override fun fail(call: Call<BaseBean<String>>, t: Throwable) {
                    ToastUtil.showToast(this@OrderListFragment.context, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }


            })
    }

    /**
     * 立即支付
     */
    private fun payImmediately(position: Int) {

            // When PayUtils.hasUnderCarriage reports true for the order items, a toast is shown
            // and no payment screen opens.
            if (PayUtils.hasUnderCarriage(orderList[position].orderInfo)) {
                ToastUtil.showToast(context, getString(R.string.under_carriage_text))
                return
            }

        val grandTtl = orderList[position].grandTtl
        val paymentSn = orderList[position].paymentSn
        var intent = Intent(context, PayOrderActivity::class.java)
        intent.putExtra("grandTtl", grandTtl)
        intent.putExtra("paymentSn", paymentSn)

        // The gift id is taken from the first item only and is added only when it is non-empty.
        if (!TextUtils.isEmpty(orderList[position].orderInfo[0].giftPrimeId)) {
            intent.putExtra("gift.prime.id", orderList[position].orderInfo[0].giftPrimeId)
        }
        startActivity(intent)
    }

    /**
     * 发通知后，所有订单列表都要进行刷新
     * **/
    private fun updateFragment(fragmentPosition: Int) {
        // The target string is what receivers use to tell this event apart from the mine-info
        // update.
        busEvent.mTarget = "update_order_list"
        busEvent.mMsg = fragmentPosition
        EventBusManager.getInstance().post(busEvent)
    }

    private fun updateMineInfo() {
        // Only mTarget is reset, so mMsg keeps any value left by an earlier updateFragment call.
        busEvent.mTarget = "update_mine_info"
        EventBusManager.getInstance().post(busEvent)
    }

    /**
     * A property, so it is already set by the time onItemClick uses it, even though it is declared
     * further down.
     */
    private val CANCEL_ORDER_CODE: Int = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the detail screen opened by onItemClick removes a row, and any
        // other result is ignored.
        if (requestCode == CANCEL_ORDER_CODE && resultCode == Activity.RESULT_OK) {
            // Expects the detail screen to send back the same item_position string, so "3" removes
            // row 3, and a missing intent or value throws.
            data!!.getStringExtra("item_position").let {
                orderList.removeAt(it.toInt())
                orderRvAdapter.notifyItemRemoved(it.toInt())
                orderRvAdapter.notifyItemRangeChanged(0, orderList.size)
                updateFragment(OrderStatus.ALL.ordinal)
                updateMineInfo()
            }
        }


    }
}
