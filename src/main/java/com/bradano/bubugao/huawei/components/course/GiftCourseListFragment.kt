/*
 * Pages through the gifted-course list from the server into mDatas, shown in a RecyclerView inside
 * a pull-to-refresh layout. Setup is lazy: onFragmentFirstVisible registers on the bus, sets the
 * refresh listener, builds the service and adapter, and loads the first page if a user is logged
 * in. refresh resets page to 1 and loadMore keeps it, and each successful reply advances it, so
 * pulling down replaces the list and pulling up appends to it. onPause and onResume together
 * reload the list after the user leaves and comes back, and the "update_mine_course" event forces
 * a reload at any time.
 */
package com.bradano.bubugao.huawei.components.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.GiftCourseListAdapter
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.MyGiftCourseListBean
import com.bradano.bubugao.huawei.bean.RowMyGiftCourse
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * 我赠送的课程
 */
class GiftCourseListFragment : BaseLazyFragment(), BaseRefreshListener {

    private lateinit var service: RetrofitService
    private lateinit var giftCourseAdapter: GiftCourseListAdapter

    /**
     * The 1-based page to request next; it advances only on success, so a failed load retries the
     * same page.
     */
    private var page = 1
    /**
     * The page size sent to the server, also used to detect the last page.
     */
    private var pageCount = 10
    private var mDatas: MutableList<RowMyGiftCourse> = ArrayList()
    /**
     * Set in onPause and used once in onResume, then cleared.
     */
    private var leftForScreen = false

    companion object {
        fun getInstance(type: Int): GiftCourseListFragment {
            val fragment = GiftCourseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun loadMore() {
        getMyGiftCourseList()
    }

    override fun refresh() {
        page = 1
        getMyGiftCourseList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initView(view: View) {
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun onFragmentFirstVisible() {
        // Registration happens only on first visibility, so events posted before that are not
        // received; onDestroy unregisters.
        EventBusManager.getInstance().register(this)
        view!!.findViewById<PullToRefreshLayout>(R.id.pullLayout).setRefreshListener(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        giftCourseAdapter = GiftCourseListAdapter(context!!, R.layout.item_gift_course_list, mDatas)
        rootView!!.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context!!)
            adapter = giftCourseAdapter
        }

        // When logged out, no request is made and the list stays empty.
        if (LoginUtil.isLogin(context!!)) {
            getMyGiftCourseList()
        }
    }

    private fun getMyGiftCourseList() {
        onDialogStart()
        service.getMyGiftCourseList(page.toString(), pageCount.toString())
            .enqueue(object : ServerCallback<MyGiftCourseListBean>(context!!) {
                override fun success(call: Call<BaseBean<MyGiftCourseListBean>>, response: Response<BaseBean<MyGiftCourseListBean>>) {
                    // A first-page reply replaces the list, and later pages append to it.
                    if (page == 1) {
                        mDatas.clear()
                    }
                    mDatas.addAll(response.body()!!.data.rows)
                    // With pageCount 10, page 3 returning 4 rows shows the no-more toast; a short
                    // first page shows none.
                    if (response.body()!!.data.rows.size < pageCount && page > 1) {
                        ToastUtil.showToast(context, getString(R.string.txt_nothing_tips))
                    }
                    // The empty-state view appears only when nothing at all has been loaded.
                    view!!.findViewById<View>(R.id.layout_no_layout).visibility =
                        if (mDatas.size == 0) View.VISIBLE else View.GONE
                    giftCourseAdapter.notifyDataSetChanged()
                    // Advanced only after the rows are added, so the next loadMore asks for the
                    // following page.
                    page += 1
                }

                override fun fail(call: Call<BaseBean<MyGiftCourseListBean>>, t: Throwable) {
                    ToastUtil.showToast(context, t.message)
                }

                override fun completion() {
                    // completion runs after both outcomes and stops whichever indicator, refresh
                    // or load-more, was running.
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishRefresh()
                    view?.findViewById<PullToRefreshLayout>(R.id.pullLayout)?.finishLoadMore()
                    onDialogEnd()
                }
            })
    }

    /**
     * Sending a gift changes what is left of it, so the shown list reloads when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        if (leftForScreen) refresh()
        leftForScreen = false
    }

    override fun onPause() {
        super.onPause()
        // All four must hold: setup ran, the fragment was the visible page, the parent is not
        // hidden, and a user is logged in; otherwise returning does not reload.
        leftForScreen = ::service.isInitialized && userVisibleHint && parentFragment?.isHidden == false && LoginUtil.isLogin(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        when (busEvent.mTarget) {
            "update_mine_course" -> {
                // This event reloads from page 1, whatever page was reached.
                refresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
