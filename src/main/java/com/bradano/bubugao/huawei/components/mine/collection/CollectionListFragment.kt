/*
 * Shows one kind of the user's collections in a pull-to-refresh list and lets the user remove
 * several at once. Subclasses supply the adapter, the rows taken from the server reply, each row's
 * id and the Intent a row opens. This class handles loading, select mode and the cancel request.
 * Bus events whose names are built from [kind] steer it. It reports back on the same bus with
 * "check_all" whenever the all-selected state may change and "no_edit" after a removal succeeds.
 */
package com.bradano.bubugao.huawei.components.mine.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.SelectRvAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCollection
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.fragment_recycler_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * 收藏列表：[type] 是服务端的收藏类型，[kind] 是 CollectionActivity 事件名里的 goods / article
 */
abstract class CollectionListFragment<T>(private val type: String, private val kind: String) : BaseFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {
    private lateinit var service: RetrofitService
    private lateinit var adapter: SelectRvAdapter<T>
    /**
     * The adapter is built on this same list object. It must therefore be changed in place and the
     * adapter notified, never replaced.
     */
    private val list = mutableListOf<T>()
    /**
     * One BusEvent instance is reused for every post. mTarget, and mMsg where needed, are set just
     * before each post.
     */
    private val busEvent = BusEvent()

    /**
     * createAdapter must return an adapter backed by the given list. rows picks this kind's items
     * out of the shared DataCollection reply, idOf gives the id joined into the cancel request,
     * and detail builds the Intent a tap starts.
     */
    abstract fun createAdapter(list: MutableList<T>): SelectRvAdapter<T>
    abstract fun rows(data: DataCollection): List<T>
    abstract fun idOf(item: T): String
    abstract fun detail(item: T): Intent

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        EventBusManager.getInstance().register(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = createAdapter(list)
        adapter.setOnItemClickListener(this)
        // Every selection change inside the adapter becomes a "check_all" event, so the parent's
        // select-all control can follow it.
        adapter.onSelectChangeListener = { postCheckAll(it) }
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        pullLayout.setRefreshListener(this)
        // The whole collection arrives in one request, so only pull-to-refresh is used and
        // loadMore stays empty.
        pullLayout.setCanLoadMore(false)
    }

    override fun initViewParams() {
        getCollectionList()
    }

    private fun getCollectionList() {
        onDialogStart()
        service.getCollectionList(type).enqueue(object : ServerCallback<DataCollection>(context!!) {
            override fun success(call: Call<BaseBean<DataCollection>>, response: Response<BaseBean<DataCollection>>) {
                // The list is cleared and refilled rather than reassigned, because the adapter
                // holds a reference to this same list.
                list.clear()
                list.addAll(rows(response.body()!!.data))
                adapter.notifyDataSetChanged()
                layout_no_layout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                // The rows have just changed, so in select mode the all-selected state is
                // announced again.
                if (adapter.isSelectMode) postCheckAll(adapter.isAllSelected())
            }

            override fun fail(call: Call<BaseBean<DataCollection>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            override fun completion() {
                onDialogEnd()
                // finishRefresh sits in completion so the pull spinner stops after a failure too.
                pullLayout.finishRefresh()
            }
        })
    }

    private fun cancelCollect() {
        val selected = adapter.getSelectedItems()
        // With nothing selected, the user only sees a hint and no request is sent.
        if (selected.isEmpty()) {
            ToastUtil.showToast(context, getString(R.string.collection_select_tips))
            return
        }
        onDialogStart()
        // Selected ids are joined with commas. For example, items with ids "7" and "9" are sent as
        // "7,9".
        service.cancelCollection(type, selected.joinToString(",") { idOf(it) }).enqueue(object : ServerCallback<Any>(context!!) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(context, getString(R.string.delete_success_tips))
                // Items leave the local list only after the server confirms. Select mode is then
                // turned off and "no_edit" is posted so the parent leaves edit mode too.
                list.removeAll(selected)
                adapter.isSelectMode = false
                layout_no_layout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                busEvent.mTarget = "no_edit"
                EventBusManager.getInstance().post(busEvent)
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun postCheckAll(isAllSelected: Boolean) {
        busEvent.mTarget = "check_all"
        busEvent.mMsg = isAllSelected
        EventBusManager.getInstance().post(busEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: BusEvent) {
        // Event names carry [kind], so "show_article_selection" reaches only the fragment built
        // with "article". The mMsg casts throw ClassCastException if a sender posts anything but a
        // Boolean.
        when (ev.mTarget) {
            "event.refresh.collection" -> getCollectionList()
            "show_${kind}_selection" -> {
                // Selections are cleared first, so entering or leaving select mode always starts
                // with nothing checked.
                adapter.selectAll(false)
                adapter.isSelectMode = ev.mMsg as Boolean
            }
            "select_${kind}_all" -> adapter.selectAll(ev.mMsg as Boolean)
            "cancel_${kind}_collect" -> cancelCollect()
        }
    }

    override fun refresh() {
        getCollectionList()
    }

    override fun loadMore() {
    }

    override fun onItemClick(itemView: View, position: Int) {
        // position indexes [list], which is the adapter's own data, so it matches the tapped row.
        startActivity(detail(list[position]))
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in initParams, so the bus stops delivering events to a
        // destroyed fragment.
        EventBusManager.getInstance().unregister(this)
    }
}
