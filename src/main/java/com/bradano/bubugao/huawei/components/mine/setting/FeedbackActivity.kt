/*
 * Shows the user's feedback entries in a vertical list, or an empty-state layout when there are
 * none. initParams builds the adapter around feedbackList, and initViewParams attaches it to the
 * RecyclerView and starts the request. On success the rows are appended to that same list and the
 * adapter is notified, and on failure the error is toasted. completion closes the loading dialog.
 */
package com.bradano.bubugao.huawei.components.mine.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.FeedbackRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataFeedback
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_list.*

import retrofit2.Call
import retrofit2.Response

class FeedbackActivity : ToolbarActivity() {

    /**
     * Set in initParams and used in initViewParams, so initParams must run first or the lateinit
     * access throws.
     */
    private lateinit var feedbackRvAdapter: FeedbackRvAdapter
    private val service: RetrofitService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    /**
     * This is the same list object given to the adapter; it is filled in place and never replaced,
     * so notifyDataSetChanged is enough.
     */
    private val feedbackList: MutableList<DataFeedback.Row> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun getToolBarId(): Int {
        return R.id.tool_bar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.my_feeback_text)
    }

    override fun initParams(bundle: Bundle?) {
        feedbackRvAdapter = FeedbackRvAdapter(this, R.layout.item_feedback, feedbackList)
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = feedbackRvAdapter
        getFeedbackList()
    }

    private fun getFeedbackList() {
        onDialogStart()
        // Called only from initViewParams with fixed arguments, so no later page is fetched.
        service.getFeedbackList("0", "0", "10")
                .enqueue(object : ServerCallback<DataFeedback>(this) {
                    override fun success(call: Call<BaseBean<DataFeedback>>, response: Response<BaseBean<DataFeedback>>) {
                        val rows = response.body()!!.data.rows
                        // An empty reply swaps the list for the empty-state layout and leaves
                        // feedbackList unchanged.
                        if (rows.isEmpty()) {
                            layout_no_layout.visibility = View.VISIBLE
                            rv.visibility = View.GONE
                            return
                        }
                        feedbackList.addAll(rows)
                        feedbackRvAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<DataFeedback>>, t: Throwable) {
                        ToastUtil.showToast(this@FeedbackActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
