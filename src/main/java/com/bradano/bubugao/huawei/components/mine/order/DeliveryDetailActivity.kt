/*
 * Shows the delivery state of one booking. initParams reads the booking number and builds the list
 * adapter. initViewParams attaches that adapter to the recycler view and calls loadData. loadData
 * sends the booking number to the delivery detail request and, on success, passes the returned
 * record to setupView, which fills in the status, the logistics number and the cover image.
 * initParams has to run first, because both lateinit fields it sets are read later and would throw
 * if they were still unset.
 */
package com.bradano.bubugao.huawei.components.mine.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.DeliveryRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataDelivery
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_delivery_detail.*

import retrofit2.Call
import retrofit2.Response

class DeliveryDetailActivity : ToolbarActivity() {
    private lateinit var deliveryRvAdapter: DeliveryRvAdapter
    private lateinit var bookingNo: String
    private val deliveryList = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_delivery_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        deliveryRvAdapter = DeliveryRvAdapter(this, R.layout.item_delivery, deliveryList)
    }

    override fun initViewParams() {
        rv_delivery.layoutManager = LinearLayoutManager(this)
        rv_delivery.adapter = deliveryRvAdapter
        loadData()
    }

    override fun loadData() {
        // The loading dialog opened here is closed only in the callback's completion(), not in
        // success or fail.
        onDialogStart()
        RetrofitUtils.getInstance()!!
            .create(RetrofitService::class.java)
            .getDeliveryDetail(bookingNo)
            .enqueue(object : ServerCallback<DataDelivery>(this) {
                override fun completion() {
                    onDialogEnd()
                }

                override fun success(
                    call: Call<BaseBean<DataDelivery>>,
                    response: Response<BaseBean<DataDelivery>>
                ) {
                    val data = response.body()!!.data
                    setupView(data)
                }

                override fun fail(call: Call<BaseBean<DataDelivery>>, t: Throwable) {
                    // A failed request only shows the throwable's message as a toast, and
                    // setupView is not reached, so the views keep their layout defaults.
                    ToastUtil.showToast(this@DeliveryDetailActivity, t.message)

                }

            })
    }

    private fun setupView(data: DataDelivery) {

        // getString puts data.status into the placeholder of the delivery_status_text resource;
        // the logistics number below is filled the same way from its own resource.
        tv_delivery_status.text =
            String.format(resources.getString(R.string.delivery_status_text,data.status))

        tv_delivery_num.text =
            String.format(resources.getString(R.string.delivery_num_text,data.logiNo))

        // Only the first image of the record is shown, loaded by Glide into the cover view.
        Glide.with(this).load(data.imgUrl[0].url).into(iv_product_cover)
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.delivery_detail_text)
    }
}
