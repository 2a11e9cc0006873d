/*
 * Shows a paged, pull-to-refresh list of the user's courses of one type, set up lazily the first
 * time the fragment becomes visible. onFragmentFirstVisible reads the type argument, registers for
 * bus events, creates the Retrofit service and adapter, then loads page 1 if the user is logged
 * in. getMyCourseList fetches the current page and replaces or extends mDatas, which the adapter
 * shares, then advances page. Pull-to-refresh, load-more and an "update_mine_course" bus event all
 * lead back to getMyCourseList.
 */
package com.bradano.bubugao.huawei.components.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CourseListAdapter
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.MyCourseListBean
import com.bradano.bubugao.huawei.bean.RowMyCourseList
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Response

/**
 * 我的课程
 */
class CourseListFragment : BaseLazyFragment(), BaseRefreshListener {


    private lateinit var service: RetrofitService
    private lateinit var listCourseAdapter: CourseListAdapter

    /**
     * Course type sent to the server, taken from the "type" argument on first visibility.
     */
    private var type = 0
    /**
     * Next page to request: it starts at 1, rises by one after each successful load and is set
     * back to 1 by refresh.
     */
    private var page = 1
    /**
     * Page size; a page shorter than this after the first one is treated as the end of the list.
     */
    private var pageCount = 10
    /**
     * The adapter is given this same list instance, so it is changed in place and never
     * reassigned.
     */
    private var mDatas: MutableList<RowMyCourseList> = ArrayList()


    companion object {
        // Stores type in the arguments under "type", which onFragmentFirstVisible reads back.
        fun getInstance(type: Int): CourseListFragment {
            val fragment = CourseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Requests whatever page the last successful load left in page, without resetting it.
     */
    override fun loadMore() {
        getMyCourseList()
    }

    override fun refresh() {
        page = 1
        getMyCourseList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }


    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            Logger.d("onFragmentVisibleChange()")
        }
    }

    /**
     * Needs service and listCourseAdapter to be set first, which happens in
     * onFragmentFirstVisible; before that the lateinit fields throw.
     */
    private fun getMyCourseList() {
        onDialogStart()

        service.getMyCourseList(type.toString(), page.toString(), pageCount.toString())
            .enqueue(object : ServerCallback<MyCourseListBean>(context!!) {
                override fun success(call: Call<BaseBean<MyCourseListBean>>, response: Response<BaseBean<MyCourseListBean>>) {
                    // On page 1 the old rows are dropped, so a refresh replaces the list instead
                    // of appending to it.
                    if (page == 1) {
                        mDatas.clear()
                    }

                    mDatas.addAll(response.body()!!.data.rows)
                    // For example, if page 3 returns 4 rows, that is fewer than 10, so the
                    // no-more-data toast is shown; a short first page shows no toast.
                    if (response.body()!!.data.rows.size < pageCount && page > 1) {
                        ToastUtil.showToast(context, context?.getString(R.string.txt_nothing_tips))
                    }
                    // The empty-state layout depends on the whole list, not on the page just
                    // received.
                    if (mDatas.size == 0) {  //数据为空时需要做的处理
                        view?.findViewById<View>(R.id.layout_no_layout)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<View>(R.id.layout_no_layout)?.visibility = View.GONE
                    }
                    listCourseAdapter.notifyDataSetChanged()
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                    // Only a success advances page, so after a failure the next load-more asks for
                    // the same page again.
                    page += 1
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<MyCourseListBean>>, t: Throwable) {
                    ToastUtil.showToast(context, t.message)
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                    onDialogEnd()
                }

                // Also stops the refresh and load-more spinners and closes the dialog, as success
                // and fail do.
                override fun completion() {
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                    onDialogEnd()
                }
            })
    }

    override fun onFragmentFirstVisible() {
        Logger.d("onFragmentFirstVisible()")
        EventBusManager.getInstance().register(this)
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)

        type = arguments!!.getInt("type", 0)

        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        initList()

        // When the user is not logged in nothing loads until a refresh or bus event asks for it.
        if (LoginUtil.isLogin(context!!)) {
            getMyCourseList()
        }

    }

    override fun initView(view: View) {
        Logger.d("initView()")
    }

    private fun initList() {
        listCourseAdapter = CourseListAdapter(context!!, R.layout.item_course_list, mDatas)

        rootView!!.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context!!)
            adapter = listCourseAdapter

        }
    }

    /**
     * Delivered on the main thread, so refresh and the UI updates it starts run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        when (busEvent.mTarget) {
            "update_mine_course" -> {
                refresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call made in onFragmentFirstVisible.
        EventBusManager.getInstance().unregister(this)

    }
}
