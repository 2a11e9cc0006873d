/*
 * Shows how a sent gift has been claimed. initParams asks for the gift detail, using the id from
 * the launching intent and the current user. On success the callback stores the reply in
 * mGiftCourse and fills in the cover, title, counts and receiver list. The send button reopens
 * SendGiftActivity with the same gift id and closes this screen, so it depends on that fetch
 * having already set mGiftCourse. A failed fetch shows the error and closes the screen.
 */
package com.bradano.bubugao.huawei.components.course

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.GiftReceiverListAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.GiftCourse
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_gift_detail.*

import retrofit2.Call
import retrofit2.Response

/**
 *  未领取详情
 */
class GiftDetailActivity : ToolbarActivity() {
    /**
     * Set only by the success callback of giftDetail; because it is lateinit, reading it before
     * that throws.
     */
    private lateinit var mGiftCourse: GiftCourse
    /**
     * Created on the first non-empty list and reused for later refreshes.
     */
    private var mReceiverListAdapter: GiftReceiverListAdapter? = null
    private lateinit var mService: RetrofitService

    override fun getLayoutId(): Int = R.layout.activity_gift_detail

    protected override fun getToolBarId(): Int = R.id.toolbar
    protected override fun getToolBarTitle(): String = "领取情况"

    override fun initParams(bundle: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // This is the same extra key the screen uses when it forwards to SendGiftActivity.
        val giftPrimeId = intent.getStringExtra("gift.prime.id")
        giftDetail(giftPrimeId, AppApplication.userId!!)
    }

    override fun initView(bundle: Bundle?) {
        this.stvSendGift.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent().apply {
                    setClass(this@GiftDetailActivity, SendGiftActivity::class.java)
                    putExtra("gift.prime.id", mGiftCourse.giftPrime.giftPrimeId)
                })
                // Because this screen closes here, going back from SendGiftActivity skips the
                // detail screen.
                finish()
            }
        })
    }

    override fun initViewParams() {}


    @SuppressLint("SetTextI18n")
    private fun setViewStatus(){
        mGiftCourse?.apply {
            GlideUtils.loadImageView(this@GiftDetailActivity, goodImgUrl, ivCourseCover)
            tvCourseTitle.text = goodName
            // For example, a giftNum of 5 shows as x 5.
            tvGiftSum.text = StringBuilder().append("x ").append(giftPrime.giftNum).toString()

            // If residueNum is 2, the label reports two unclaimed gifts and the send area stays
            // visible. If it is 0, the label says all gifts were claimed and llSendGift is hidden,
            // since nothing is left to send.
            if(giftPrime.residueNum.toInt() >= 1){
                tvGiftLeft.text = "您有 ${giftPrime.residueNum} 份礼物未被领取"
            }else{
                tvGiftLeft.text = "您的礼物被领完啦"
                llSendGift.visibility = View.GONE
            }
            initList()
        }
    }

    private fun initList() {
        // A null or empty pick list shows the empty hint instead of the list.
        if (mGiftCourse.giftPicks == null   || mGiftCourse.giftPicks!!.isEmpty()) {
            tvEmptyHint.visibility = View.VISIBLE
            rvGiftRecords.visibility = View.GONE
            return
        }
        rvGiftRecords.visibility = View.VISIBLE
        tvEmptyHint.visibility = View.GONE

        if (mReceiverListAdapter == null) {
            // toMutableList copies the picks, so the adapter holds its own list, and later changes
            // to mGiftCourse.giftPicks do not reach it.
            mReceiverListAdapter = GiftReceiverListAdapter(this, R.layout.item_gift_receiver, mGiftCourse.giftPicks!!.toMutableList())
            rvGiftRecords.apply {
                layoutManager = LinearLayoutManager(this@GiftDetailActivity)
                adapter = mReceiverListAdapter
            }
        }
        // This redraws from the adapter's current list; it does not reload the picks.
        mReceiverListAdapter!!.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun giftDetail(giftPrimeId: String, memId: String) {
        onDialogStart()
        mService.giftDetail(giftPrimeId, memId)
                .enqueue(object : ServerCallback<GiftCourse>(this@GiftDetailActivity) {
                    override fun success(call: Call<BaseBean<GiftCourse>>, response: Response<BaseBean<GiftCourse>>) {
                        mGiftCourse = response.body()!!.data
                        // Replaces the id in the reply with the requested one, so the send button
                        // forwards exactly the id this screen was opened with.
                        mGiftCourse.giftPrime.giftPrimeId = giftPrimeId
                        setViewStatus()
                    }

                    override fun fail(call: Call<BaseBean<GiftCourse>>, t: Throwable) {
                        ToastUtil.showToast(this@GiftDetailActivity, t.message)
                        finish()
                    }

                    override fun completion() {
                        // Closes the loading dialog opened by onDialogStart when the request
                        // began.
                        onDialogEnd()
                    }
                })
    }
}
