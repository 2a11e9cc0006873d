package com.bradano.bubugao.huawei.components.mine.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.GoodsCollectionRvAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCollection
import com.bradano.bubugao.huawei.bean.GoodsCollection
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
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
 * 商品收藏
 */
class GoodsCollectionFragment : BaseFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {
    private lateinit var service: RetrofitService
    private lateinit var goodsCollectionRvAdapter: GoodsCollectionRvAdapter
    private val goodsList = mutableListOf<GoodsCollection>()
    private val busEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        EventBusManager.getInstance().register(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        goodsCollectionRvAdapter = GoodsCollectionRvAdapter(context!!, R.layout.item_goods_collection, goodsList)
        goodsCollectionRvAdapter.setOnItemClickListener(this)
        goodsCollectionRvAdapter.onSelectChangeListener = { postCheckAll(it) }
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = goodsCollectionRvAdapter
        pullLayout.setRefreshListener(this)
        pullLayout.setCanLoadMore(false)
    }

    override fun initViewParams() {
        getCollectionList()
    }

    private fun getCollectionList() {
        onDialogStart()
        service.getCollectionList("1").enqueue(object : ServerCallback<DataCollection>(context!!) {
            override fun success(call: Call<BaseBean<DataCollection>>, response: Response<BaseBean<DataCollection>>) {
                goodsList.clear()
                goodsList.addAll(response.body()!!.data.goodsCollection)
                goodsCollectionRvAdapter.notifyDataSetChanged()
                layout_no_layout.visibility = if (goodsList.isEmpty()) View.VISIBLE else View.GONE
                if (goodsCollectionRvAdapter.isSelectMode) postCheckAll(goodsCollectionRvAdapter.isAllSelected())
            }

            override fun fail(call: Call<BaseBean<DataCollection>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            override fun completion() {
                onDialogEnd()
                pullLayout.finishRefresh()
            }
        })
    }

    private fun cancelCollect() {
        val selected = goodsCollectionRvAdapter.getSelectedItems()
        if (selected.isEmpty()) {
            ToastUtil.showToast(context, getString(R.string.collection_select_tips))
            return
        }
        onDialogStart()
        service.cancelCollection("1", selected.joinToString(",") { it.goodsId }).enqueue(object : ServerCallback<Any>(context!!) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(context, getString(R.string.delete_success_tips))
                goodsList.removeAll(selected)
                goodsCollectionRvAdapter.isSelectMode = false
                layout_no_layout.visibility = if (goodsList.isEmpty()) View.VISIBLE else View.GONE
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
        when (ev.mTarget) {
            "event.refresh.collection" -> getCollectionList()
            "show_goods_selection" -> {
                goodsCollectionRvAdapter.selectAll(false)
                goodsCollectionRvAdapter.isSelectMode = ev.mMsg as Boolean
            }
            "select_goods_all" -> goodsCollectionRvAdapter.selectAll(ev.mMsg as Boolean)
            "cancel_goods_collect" -> cancelCollect()
        }
    }

    override fun refresh() {
        getCollectionList()
    }

    override fun loadMore() {
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent(context, GoodsDetailsActivity::class.java)
        intent.putExtra("goods_id", goodsList[position].goodsId)
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
