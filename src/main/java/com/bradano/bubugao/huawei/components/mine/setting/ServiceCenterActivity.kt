/*
 * Shows the help center's questions and answers in a plain list. The adapter is an inline
 * BaseRvAdapter that binds each row's question and answer. The rows are fetched once when the
 * views are set up, and an empty reply shows the no-data layout.
 */
package com.bradano.bubugao.huawei.components.mine.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataServiceCenter
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_list.*

import retrofit2.Call
import retrofit2.Response

/**
 * 帮助中心：常见问题与解答
 */
class ServiceCenterActivity : ToolbarActivity() {

    /**
     * Made when the activity object is built, before initParams; RetrofitUtils.getInstance needs
     * no context.
     */
    private val service: RetrofitService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    /**
     * Shared with the adapter, which redraws it after notifyDataSetChanged.
     */
    private val questionList: MutableList<DataServiceCenter.Row> = ArrayList()
    private lateinit var questionAdapter: BaseRvAdapter<DataServiceCenter.Row>

    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun getToolBarId(): Int {
        return R.id.tool_bar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.help_center_text)
    }

    override fun initParams(bundle: Bundle?) {
        // Each row shows only its question and answer; nothing else of Row is used.
        questionAdapter = object : BaseRvAdapter<DataServiceCenter.Row>(this, R.layout.item_service_center, questionList) {
            override fun convert(holder: ViewHolder, data: DataServiceCenter.Row, position: Int) {
                holder.setText(R.id.tv_question, data.question)
                holder.setText(R.id.tv_answer, data.answer)
            }
        }
    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = questionAdapter
        // This is the only load and there is no refresh, so the list shows what the server sent
        // when the screen opened.
        onDialogStart()
        service.getServiceCenter()
                .enqueue(object : ServerCallback<DataServiceCenter>(this) {
                    override fun success(call: Call<BaseBean<DataServiceCenter>>, response: Response<BaseBean<DataServiceCenter>>) {
                        questionList.clear()
                        // data.rows replaces the list; body()!! throws if the reply has no body.
                        questionList.addAll(response.body()!!.data.rows)
                        layout_no_layout.visibility = if (questionList.isEmpty()) View.VISIBLE else View.GONE
                        questionAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<DataServiceCenter>>, t: Throwable) {
                        ToastUtil.showToast(this@ServiceCenterActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
