/*
 * Lists the user's play history page by page and opens the course screen from a row's continue
 * button. initParams builds the service and the adapter over mDatas, initViewParams attaches them,
 * and onResume calls refresh every time the screen comes to the front. The first page therefore
 * reloads on open and after returning from a course. refresh and loadMore share getPlayHistory;
 * only refresh resets page, and each successful reply advances it.
 */
package com.bradano.bubugao.huawei.components.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.MyCourseRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.MyPlayHistoryBean
import com.bradano.bubugao.huawei.bean.RowMyPlayHistory
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.activity_play_history.*
import retrofit2.Call
import retrofit2.Response

/**
 * 播放记录
 */
class PlayHistoryActivity : ToolbarActivity(), BaseRefreshListener {

    private lateinit var mService: RetrofitService
    private lateinit var mCourseAdapter: MyCourseRvAdapter
    /**
     * The adapter's backing list, changed in place and never reassigned.
     */
    private val mDatas: MutableList<RowMyPlayHistory> = ArrayList()
    /**
     * The 1-based page to request next.
     */
    private var page = 1
    private val pageCount = 10

    override fun getLayoutId() = R.layout.activity_play_history

    override fun getToolBarId() = R.id.toolbar

    override fun getToolBarTitle() = getString(R.string.play_history_text)

    override fun initParams(savedInstanceState: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        mCourseAdapter = MyCourseRvAdapter(this, R.layout.item_play_history, mDatas)
    }

    override fun initViewParams() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mCourseAdapter
        pullLayout.setRefreshListener(this)
        mCourseAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // Only a tap on the continue button goes on; other item taps are ignored.
                if (itemView.id != R.id.btn_course_continue) return
                val data = mDatas[position]
                val intent = Intent(this@PlayHistoryActivity, CourseDetailsActivity::class.java)
                // Ids and image come from the tapped row, and "iscontinuestudy" is always true
                // from this screen.
                intent.putExtra("bookingId", data.bookingId)
                intent.putExtra("courseId", data.courseId)
                intent.putExtra("imgUrl", data.imgUrl)
                intent.putExtra("mediaId", data.mediaId)
                intent.putExtra("iscontinuestudy", true)
                startActivity(intent)
            }

            override fun onItemChildClick(childView: View, position: Int) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after creation, so this is the first load as well as the reload after
        // returning.
        refresh()
    }

    override fun refresh() {
        page = 1
        getPlayHistory()
    }

    override fun loadMore() {
        getPlayHistory()
    }

    private fun getPlayHistory() {
        onDialogStart()
        mService.getPlayHistory(page.toString(), pageCount.toString())
            .enqueue(object : ServerCallback<MyPlayHistoryBean>(this) {
                override fun success(call: Call<BaseBean<MyPlayHistoryBean>>, response: Response<BaseBean<MyPlayHistoryBean>>) {
                    val rows = response.body()!!.data.rows
                    // Page 1 replaces the list, and later pages append.
                    if (page == 1) {
                        mDatas.clear()
                    }
                    mDatas.addAll(rows)
                    // For example, page 2 returning 6 of 10 rows shows the no-more toast; a short
                    // first page does not.
                    if (rows.size < pageCount && page > 1) {
                        ToastUtil.showToast(this@PlayHistoryActivity, getString(R.string.txt_nothing_tips))
                    }
                    // The empty view shows only when no rows are loaded at all.
                    layout_no_layout.visibility = if (mDatas.isEmpty()) View.VISIBLE else View.GONE
                    mCourseAdapter.notifyDataSetChanged()
                    // Advanced only on success, so a failed loadMore asks for the same page again.
                    page += 1
                }

                override fun fail(call: Call<BaseBean<MyPlayHistoryBean>>, t: Throwable) {
                    ToastUtil.showToast(this@PlayHistoryActivity, t.message)
                }

                override fun completion() {
                    // Both indicators are stopped because the same request serves pull-down and
                    // pull-up.
                    pullLayout.finishRefresh()
                    pullLayout.finishLoadMore()
                    onDialogEnd()
                }
            })
    }
}
