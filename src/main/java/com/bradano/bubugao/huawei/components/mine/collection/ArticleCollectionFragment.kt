package com.bradano.bubugao.huawei.components.mine.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.ArticleCollectionRvAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCollection
import com.bradano.bubugao.huawei.bean.ArticleCollection
import com.bradano.bubugao.huawei.components.discovery.ArticalDetailActivity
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
 * 文章收藏
 */
class ArticleCollectionFragment : BaseFragment(), BaseRvAdapter.OnItemClickListener, BaseRefreshListener {
    private lateinit var service: RetrofitService
    private lateinit var articleCollectionRvAdapter: ArticleCollectionRvAdapter
    private val articleList = mutableListOf<ArticleCollection>()
    private val busEvent = BusEvent()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_list
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        EventBusManager.getInstance().register(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        articleCollectionRvAdapter = ArticleCollectionRvAdapter(context!!, R.layout.item_article_collection, articleList)
        articleCollectionRvAdapter.setOnItemClickListener(this)
        articleCollectionRvAdapter.onSelectChangeListener = { postCheckAll(it) }
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = articleCollectionRvAdapter
        pullLayout.setRefreshListener(this)
        pullLayout.setCanLoadMore(false)
    }

    override fun initViewParams() {
        getCollectionList()
    }

    private fun getCollectionList() {
        onDialogStart()
        service.getCollectionList("2").enqueue(object : ServerCallback<DataCollection>(context!!) {
            override fun success(call: Call<BaseBean<DataCollection>>, response: Response<BaseBean<DataCollection>>) {
                articleList.clear()
                articleList.addAll(response.body()!!.data.articleCollection)
                articleCollectionRvAdapter.notifyDataSetChanged()
                layout_no_layout.visibility = if (articleList.isEmpty()) View.VISIBLE else View.GONE
                if (articleCollectionRvAdapter.isSelectMode) postCheckAll(articleCollectionRvAdapter.isAllSelected())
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
        val selected = articleCollectionRvAdapter.getSelectedItems()
        if (selected.isEmpty()) {
            ToastUtil.showToast(context, getString(R.string.collection_select_tips))
            return
        }
        onDialogStart()
        service.cancelCollection("2", selected.joinToString(",") { it.seq }).enqueue(object : ServerCallback<Any>(context!!) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(context, getString(R.string.delete_success_tips))
                articleList.removeAll(selected)
                articleCollectionRvAdapter.isSelectMode = false
                layout_no_layout.visibility = if (articleList.isEmpty()) View.VISIBLE else View.GONE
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
            "show_article_selection" -> {
                articleCollectionRvAdapter.selectAll(false)
                articleCollectionRvAdapter.isSelectMode = ev.mMsg as Boolean
            }
            "select_article_all" -> articleCollectionRvAdapter.selectAll(ev.mMsg as Boolean)
            "cancel_article_collect" -> cancelCollect()
        }
    }

    override fun refresh() {
        getCollectionList()
    }

    override fun loadMore() {
    }

    override fun onItemClick(itemView: View, position: Int) {
        val intent = Intent(context, ArticalDetailActivity::class.java)
        intent.putExtra("artical_seq", articleList[position].seq)
        startActivity(intent)
    }

    override fun onItemChildClick(childView: View, position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }
}
