/*
 * Shows one type of the user's comments as a paged list with pull-to-refresh and load-more.
 * getInstance stores the type in the arguments bundle. On first visibility the fragment reads the
 * type back, builds the list and fetches page 1. Each successful response appends rows to comments
 * and advances page; refresh resets page to 1 so the next success replaces the rows instead.
 */
package com.bradano.bubugao.huawei.components.mine.comment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.MyCommentAdapter
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataMyComment
import com.bradano.bubugao.huawei.bean.DiscussInfo
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener

import kotlinx.android.synthetic.main.fragment_recycler_list.*

import retrofit2.Call
import retrofit2.Response

class MyCommentFragment : BaseLazyFragment(), BaseRefreshListener {

    private lateinit var service: RetrofitService


    /**
     * Stays 0 until onFragmentFirstVisible reads it from the arguments.
     */
    private var type = 0

    private lateinit var myCommentAdapter: MyCommentAdapter
    private var comments = mutableListOf<DiscussInfo>()
    /**
     * Next page to request. It starts at 1 and advances only in success.
     */
    private var page = 1
    /**
     * Sent as the page size, and also used to detect a short last page.
     */
    private var pageCount = 10

    companion object {
        /**
         * The type goes into the arguments bundle under "type", the same key
         * onFragmentFirstVisible reads it back from.
         */
        fun getInstance(type: Int): MyCommentFragment {
            val fragment = MyCommentFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(view: View) {
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }

    /**
     * The service, type and list are set up only here, and getCommentList needs all three, so no
     * request can run before first visibility.
     */
    override fun onFragmentFirstVisible() {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        type = arguments!!.getInt("type",0)

        pullLayout.setRefreshListener(this)
        initList()
        getCommentList()
    }

    private fun initList() {
        // comments is passed in and later changed in place by success, followed by
        // notifyDataSetChanged.
        myCommentAdapter = MyCommentAdapter(context!!,R.layout.item_my_comment,comments)

        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = myCommentAdapter
    }

    private fun getCommentList() {
        // Paired with onDialogEnd in completion.
        onDialogStart()

        service.getMyComment(
            type.toString(),
            page.toString(),
            pageCount.toString()
        ).enqueue(object : ServerCallback<DataMyComment>(context!!) {
            override fun success(
                call: Call<BaseBean<DataMyComment>>,
                response: Response<BaseBean<DataMyComment>>
            ) {
                // Page 1 means a first load or a refresh, so old rows are dropped before the new
                // ones are appended.
                if (page == 1) {
                    comments.clear()
                }

                comments.addAll(response.body()!!.data.discussInfo)

                // With pageCount 10, a page 3 that returns 4 items shows the no-more tip. A short
                // first page shows no tip here.
                if (response.body()!!.data.discussInfo.size < pageCount && page > 1)
                    ToastUtil.showToast(context, context?.getString(R.string.txt_nothing_tips))

                // Checks the whole accumulated list, so the empty view shows only when no page has
                // returned any rows.
                if (comments.size == 0) {
                    layout_no_layout?.visibility = View.VISIBLE
                } else {
                    layout_no_layout?.visibility = View.GONE
                }


                myCommentAdapter.notifyDataSetChanged()

                // Advanced only on success, so a failed load-more asks for the same page again.
                page++
                pullLayout?.finishLoadMore()
                pullLayout?.finishRefresh()

            }

            // Leaves page and comments untouched and only stops the pull indicators.
            override fun fail(call: Call<BaseBean<DataMyComment>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
                pullLayout?.finishLoadMore()
                pullLayout?.finishRefresh()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * Requests the current value of page, which the last success already advanced.
     */
    override fun loadMore() {
        getCommentList()
    }

    override fun refresh() {
        // Reset before the request so success clears the old rows.
        page = 1
        getCommentList()
    }
}
