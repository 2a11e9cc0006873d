package com.bradano.bubugao.huawei.components.course

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.google.gson.Gson
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataGoodsDetails
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.bean.GoodsMessage
import com.bradano.bubugao.huawei.bean.GoodsNum
import com.bradano.bubugao.huawei.components.category.EditBookOrderActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_bought_gift.*
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

/**
 * 购买礼物
 */
class BoughtGiftActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Assigned in initParams from the EXTRA_DATA JSON, then read by initViewParams and onClick.
     */
    lateinit var mCourseInfo: DataGoodsDetails

    private lateinit var mService: RetrofitService

    override fun onToolbarCreated() {
        val stubRightView =
            toolBar.findViewById<ViewStub>(R.id.right_view)
        stubRightView.layoutResource = R.layout.layout_toolbar_right_text
        val tvRight = stubRightView.inflate() as TextView
        tvRight.text = "赠礼指南"
        tvRight.setOnClickListener{
             startActivity(Intent(this,GiftInstructionsActivity::class.java))
        }

    }

    override fun initParams(savedInstanceState: Bundle?) {

        // Callers must put a DataGoodsDetails serialized with Gson under EXTRA_DATA.
        val courseInfoJson = intent.getStringExtra(EXTRA_DATA)
        mCourseInfo = Gson().fromJson(courseInfoJson, DataGoodsDetails::class.java)

        val retrofit = RetrofitUtils.getInstance()!!
        mService = retrofit.create(RetrofitService::class.java)

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The count is limited to 1..1000, and the limit listener reports these same bounds.
        npCount.value = 1
        npCount.min = 1
        npCount.max = 1000
        stvSendGift.setOnClickListener(this)
    }

    override fun initViewParams() {

        GlideUtils.loadImageView(
            this, mCourseInfo.goodsImgUrl,
            ivCourseCover
        )

        tvCourseTitle.text = mCourseInfo.goodsName
        // The count starts at 1, so the total starts as the unit price.
        tvTotalPrice.text = mCourseInfo.price.toString()

        npCount.setValueChangedListener { value, action ->

            val moneyCount = mCourseInfo.price
            // Unit price times count, rounded to two decimals, e.g. 19.9 × 3 gives "59.70".
            val totalMoney = String.format("%.2f",moneyCount * value)
            tvTotalPrice.text = totalMoney

        }

        npCount.setLimitExceededListener { limit, value ->
            if (value < limit) {
                showToast("最少购买${limit}份")
            } else {
                showToast("最多一次购买${limit}份")
            }
        }

    }

    override fun onInputStateChange() {
        npCount.clearFocus()
        npCount.value = npCount.text.toIntOrNull() ?: npCount.value
    }


    override fun onClick(view: View?) {
        if (view == stvSendGift) {
            // Sends the current count as a string with goods type "2".
            immediateBuy("2", mCourseInfo.goodsId, npCount.value.toString())
        }
    }

    /**
     * 立即购买
     */
    private fun immediateBuy(goodsType: String, goodsID: String, goodsAmount: String) {
        // The request always carries exactly one GoodsNum entry.
        val goodsInfoList = ArrayList<GoodsNum>()
        goodsInfoList.clear()
        goodsInfoList.add(
            GoodsNum(
                goodsType,
                goodsID,
                goodsAmount
            )
        )


        val mGoodsMessage =
            GoodsMessage(
                "2",
                "App",
                goodsInfoList
            )

        val json = Gson().toJson(mGoodsMessage)
        val body = RequestBody.create(
            MediaType.parse(
                "application/json; charset=utf-8"
            ),
            json
        )

        // The only place this dialog is closed is onDialogEnd in completion().
        onDialogStart()
        mService.immediateBuy(body)
            .enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
                override fun success(
                    call: Call<BaseBean<DataImmadiateBuy>>,
                    response: Response<BaseBean<DataImmadiateBuy>>
                ) {
                    val bundle = Bundle()

                    // The receiving screen must read the order data under this same key.
                    bundle.putParcelable("parcelable_datas", response.body()!!.data)
                    goToActivity(EditBookOrderActivity::class.java, bundle)
                }

                override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                    ToastUtil.showToast(this@BoughtGiftActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }

            })
    }


    /**
     * 课程信息
     */
    companion object {
        const val EXTRA_DATA = "extra-data"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bought_gift
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle() = "购买礼物"
}
