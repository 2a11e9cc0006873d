/*
 * Shows one category's articles as a paged, pull-to-refresh list. On first visibility it reads the
 * category code from its arguments, sets up the service and the RecyclerView adapter, then loads
 * page 1. Refresh resets page to 1 and load-more requests the current page, and both go through
 * getDiscoverList. A successful response replaces the rows on page 1 or appends them otherwise,
 * toggles the empty view and advances page. Because the adapter shares the mDatas list, a notify
 * is all it needs to redraw. Tapping a row opens its article for logged-in users and the login
 * screen for everyone else.
 */
package com.bradano.bubugao.huawei.components.discovery

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.DiscoveryListAdapter
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataDiscoveryList
import com.bradano.bubugao.huawei.bean.Row
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Response

/**
 * 发现列表
 */
class DiscoveryListFragment: BaseLazyFragment(),BaseRvAdapter.OnItemClickListener,BaseRefreshListener {
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if(isVisible){
            Logger.d("onFragmentVisibleChange()")

        }
    }

    /**
     * page is the next page to request. It starts at 1, moves on only after a successful response,
     * and refresh resets it to 1.
     */
    private var page = 1
    /**
     * Sent as the second request argument; the shown code never changes it from "0".
     */
    private var fromTs = "0"
    private lateinit var discoveryListAdapter: DiscoveryListAdapter
    /**
     * The same list instance is handed to the adapter in initList, so it must be changed in place
     * and never reassigned.
     */
    private var mDatas = mutableListOf<Row>()
    private var grp = "1"
    /**
     * Page size sent with each request. A later page that returns fewer rows than this is read as
     * the end of the list.
     */
    private var pageCount = 10
    companion object {
        /**
         * Stores the category code under "title" in the arguments, which onFragmentFirstVisible
         * reads back into grp.
         */
        fun getInstance(title:String): DiscoveryListFragment {
            val fragment=DiscoveryListFragment()
            val bundle= Bundle()
            bundle.putString("title", title)
            fragment.arguments=bundle
            return fragment
        }
    }


    override fun onFragmentFirstVisible() {
        Logger.e("onFragmentFirstVisible()")
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        grp = arguments!!.getString("title")
        server = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // The adapter must exist before the request is sent, because success uses
        // discoveryListAdapter, a lateinit property.
        initList()
        getDiscoverList()
    }

    private lateinit var server: RetrofitService

    private fun getDiscoverList() {
        onDialogStart()
            server.getDiscoverList(grp, fromTs,page.toString(),pageCount.toString())
                .enqueue(object : ServerCallback<DataDiscoveryList>(context!!){
                    override fun success(call: Call<BaseBean<DataDiscoveryList>>, response: Response<BaseBean<DataDiscoveryList>>) {
                        onDialogEnd()

                        if (page == 1) {
                            mDatas.clear()
                        }
                        mDatas.addAll(response.body()!!.data.rows)

                        if(mDatas.size==0){
                            rootView!!.findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE
                        }else{
                            rootView!!.findViewById<View>(R.id.layout_no_layout).visibility = View.GONE
                        }

                        // Example: with pageCount 10, page 3 returning 4 rows shows the
                        // no-more-data toast. Page 1 never does, even when it comes back short.
                        if (response.body()!!.data.rows.size<pageCount && page >1){
                            ToastUtil.showToast(context, context?.getString(R.string.txt_nothing_tips))
                        }
                        // Page advances only here, so a failed request leaves it unchanged and the
                        // next load-more asks for the same page again.
                        page++
                        discoveryListAdapter.notifyDataSetChanged()
                        // One request serves both refresh and load-more, so both indicators are
                        // stopped. The safe calls skip this if the view is gone.
                        view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                        view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()

                    }

                    override fun fail(call: Call<BaseBean<DataDiscoveryList>>, t: Throwable) {
                        ToastUtil.showToast(context,t.message)
                        view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                        view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    private fun initList() {
        discoveryListAdapter = DiscoveryListAdapter(context!!, R.layout.item_discovery_list,mDatas)
        discoveryListAdapter.setOnItemClickListener(this)
        val rv = rootView!!.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = discoveryListAdapter
        rv.itemAnimator = null
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(view: View) {

    }

    override fun loadMore() {
        getDiscoverList()
    }

    override fun refresh() {
        page = 1
        getDiscoverList()
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent=Intent()
        // Only logged-in users reach the article detail, keyed by the row's seq; everyone else is
        // sent to login instead.
        if(LoginUtil.isLogin(context!!)){
            intent.setClass(context,ArticalDetailActivity::class.java)
            intent.putExtra("artical_seq",mDatas[position].seq)
        }else{
            intent.setClass(context,LoginActivity::class.java)
        }
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {

    }


}
