/*
 * Lists the user's refund and after-sale requests and opens RefundDetailActivity for a tapped row
 * or any tapped child view. It stays registered on the event bus for its whole life. Whenever an
 * update_refund_list event arrives, such as after ApplyRefundActivity submits a request, it
 * reloads the whole list.
 */
package com.bradano.bubugao.huawei.components.mine.refund

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.RefundRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataRefund
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_refund_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * 退款/售后列表
 */
class RefundListActivity : ToolbarActivity(), BaseRvAdapter.OnItemClickListener {
    private val refundList = mutableListOf<DataRefund>()
    private lateinit var refundRvAdapter: RefundRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_refund_list
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "退款/售后"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Registered before any load so events are caught from the start; EventBusManager ignores
        // a repeated register.
        EventBusManager.getInstance().register(this)
        refundRvAdapter = RefundRvAdapter(this, R.layout.item_refund, refundList)
        refundRvAdapter.setOnItemClickListener(this)
    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = refundRvAdapter
        // The first load happens here; later ones come from events.
        loadData()
    }

    override fun loadData() {
        onDialogStart()
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .getRefundList().enqueue(object : ServerCallback<List<DataRefund>>(this) {
                override fun success(call: Call<BaseBean<List<DataRefund>>>, response: Response<BaseBean<List<DataRefund>>>) {
                    // The list is replaced on every load, so reloads triggered by events add no
                    // duplicates.
                    refundList.clear()
                    refundList.addAll(response.body()!!.data)
                    // The empty view is looked up by id; it shows when the server returns no
                    // refunds.
                    findViewById<View>(R.id.layout_no_layout).visibility = if (refundList.isEmpty()) View.VISIBLE else View.GONE
                    refundRvAdapter.notifyDataSetChanged()
                }

                override fun fail(call: Call<BaseBean<List<DataRefund>>>, t: Throwable) {
                    ToastUtil.showToast(this@RefundListActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * Only the row's bookingNo and refundType are passed; position indexes refundList directly.
     */
    override fun onItemClick(itemView: View, position: Int) {
        startActivity(Intent(this, RefundDetailActivity::class.java)
                .putExtra("bookingNo", refundList[position].bookingNo)
                .putExtra("refund_type", refundList[position].refundType))
    }

    /**
     * 查看详情和填写退货物流都打开退款详情，详情中有退货地址
     */
    override fun onItemChildClick(childView: View, position: Int) {
        onItemClick(childView, position)
    }

    /**
     * Delivered on the main thread, which the adapter update in loadData needs; other targets are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        if (ev.mTarget == "update_refund_list") {
            loadData()
        }
    }

    /**
     * Unregistering here pairs with initParams, so the bus keeps no reference to a closed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
