/*
 * Loads one user's score entries of a single type in pages of ten and shows them in a
 * pull-to-refresh list. getInstance stores the type in the arguments, and initParams reads it,
 * builds the adapter over scoreList and fetches page 1. refresh sets page back to 1 so the success
 * callback clears scoreList first, while loadMore raises page so rows are appended to the list the
 * adapter already holds. The success, fail and completion callbacks each stop both the load-more
 * and the refresh indicators.
 */
package com.bradano.bubugao.huawei.components.mine.score

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.MyScoreRvAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.MyScoreList
import com.bradano.bubugao.huawei.bean.MyScoreListBean
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener

import retrofit2.Call
import retrofit2.Response

/**
 * <pre>
 *     desc   : 积分明细
 * </pre>
 */
class MyScoreFragment: BaseFragment(), BaseRefreshListener {
    /**
     * The page number is 1-based and sent to the server as a string, and the value 1 means the
     * list is replaced rather than extended.
     */
    private var page = 1
    /**
     * Page size sent with each request, which is also the threshold for the no-more tip.
     */
    private var pageCount = 10
    /**
     * The adapter holds this same list instance, so it is only cleared and filled in place, never
     * reassigned.
     */
    private var scoreList: MutableList<MyScoreList> = ArrayList()
    private lateinit var service: RetrofitService
    private lateinit var myScoreRvAdapter: MyScoreRvAdapter
    private lateinit var type: String


    companion object {

        /**
         * The type travels through the arguments bundle under "type" so that initParams can read
         * it back.
         */
        fun getInstance(type: String): MyScoreFragment {
            val fragment = MyScoreFragment()
            val bundle = Bundle()
            bundle.putString("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // view is asserted, so this depends on the view already existing when the base class calls
        // initParams.
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Both the arguments and their "type" entry are asserted, so a fragment not made through
        // getInstance throws here.
        type = arguments!!.getString("type")!!
        // The adapter must exist before the fetch, because success calls notifyDataSetChanged on
        // it.
        initList()
        getMyScoreList()
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initViewParams() {
    }

    private fun initList() {
        myScoreRvAdapter = MyScoreRvAdapter(context!!, R.layout.item_my_score, scoreList)
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = myScoreRvAdapter
    }

    private fun getMyScoreList() {
        onDialogStart()
        // context is asserted here, and the callback is built with it.
        service.getMyScoreList(AppApplication.userId!!, type, page.toString(), pageCount.toString()).enqueue(object : ServerCallback<MyScoreListBean>(context!!){
            override fun success(call: Call<BaseBean<MyScoreListBean>>, response: Response<BaseBean<MyScoreListBean>>) {
                if (page==1){
                    scoreList.clear()
                }
                if (response.body()!!.data!=null){
                    // When data is present, its rows are asserted non-null before being appended.
                    scoreList.addAll(response.body()!!.data!!.rows!!)
                }
                // The empty placeholder shows only when no rows have been gathered across all
                // loaded pages; the no-more tip follows the rows of this page alone.
                view?.findViewById<View>(R.id.layout_no_layout)?.visibility = if (scoreList.size==0) View.VISIBLE else View.GONE
                // With page 2 returning 4 rows, 4 < 10 and page > 1, so the tip shows; a short
                // page 1 shows no tip.
                if ((response.body()!!.data?.rows?.size ?: 0) < pageCount && page > 1) {
                    ToastUtil.showToast(context, context?.getString(R.string.txt_nothing_tips))
                }

                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                // The adapter reads scoreList directly, so it needs this notice to redraw after
                // the clear and append.
                myScoreRvAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<MyScoreListBean>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
                // a failed load-more asks for the same page next time
                if (page > 1) page--
                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
            }

            override fun completion() {
                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                // Ends the dialog that getMyScoreList opened; success and fail do not end it
                // themselves.
                onDialogEnd()
            }

        })

    }

    /**
     * Advances to the next page, which fail() takes back. The success callback appends its rows
     * because page is no longer 1.
     */
    override fun loadMore() {
        page++
        getMyScoreList()
    }

    override fun refresh() {
        // Back to page 1 so the next success clears the old rows instead of appending to them.
        page = 1
        getMyScoreList()
    }
}
