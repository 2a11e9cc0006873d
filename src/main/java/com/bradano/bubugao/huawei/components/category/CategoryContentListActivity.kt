/*
 * Loads pages of goods into a two-column grid and pages through them with pull to refresh and load
 * more. initParams reads the filters from the intent, initViewParams builds the grid and fires the
 * first request, and every later request comes from refresh or loadMore. All of these share page
 * and mDatas: success merges a page into mDatas and advances page, and completion closes both pull
 * indicators and the dialog.
 */
package com.bradano.bubugao.huawei.components.category

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CategoryListAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataGoods
import com.bradano.bubugao.huawei.bean.RowGoods
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.DividerGridItemDecoration
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.activity_category_content_list.*

import retrofit2.Call
import retrofit2.Response

/**
 * 分类内容列表: the goods of a category, a home special or a search keyword, page by page.
 * Ids not in use arrive as 0 and the keyword as empty.
 */
class CategoryContentListActivity : ToolbarActivity(), BaseRefreshListener {

    override fun getLayoutId(): Int = R.layout.activity_category_content_list

    override fun getToolBarId(): Int = R.id.title_bar

    /**
     * Reads keyword, so the search word shows only if this is called after initParams has filled
     * keyword; otherwise the generic list title shows.
     */
    override fun getToolBarTitle(): String = if (keyword.isEmpty()) getString(R.string.goods_list_text) else keyword

    private lateinit var service: RetrofitService
    private var catId = 0
    private var keyword = ""
    private var catId1 = 0
    private var specialId = 0
    /**
     * The next page to request, starting at 1; success increments it and refresh resets it to 1.
     */
    private var page = 1
    /**
     * The page size; a later page that returns fewer rows than this shows the nothing-more toast.
     */
    private var pageCount = 10
    /**
     * The adapter holds this same list, so it is only changed in place and never reassigned.
     */
    private var mDatas = mutableListOf<RowGoods>()
    private lateinit var goodsAdapter: CategoryListAdapter

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        catId = intent.getIntExtra("cat_id", 0)
        // A missing keyword becomes empty, which getToolBarTitle treats as no search.
        keyword = intent.getStringExtra("keyword") ?: ""
        catId1 = intent.getIntExtra("catId1", 0)
        specialId = intent.getIntExtra("specialId", 0)
    }

    override fun initViewParams() {
        pullLayout.setRefreshListener(this)
        // The adapter is given mDatas itself, so the later clear and addAll need only a notify to
        // show.
        goodsAdapter = CategoryListAdapter(this, R.layout.item_category_content_list, mDatas)
        listGoods.layoutManager = GridLayoutManager(this, 2)
        listGoods.addItemDecoration(DividerGridItemDecoration(this))
        listGoods.adapter = goodsAdapter
        // Loads page 1 as soon as the grid is ready.
        getGoodsList()
    }

    private fun getGoodsList() {
        onDialogStart()
        // All ids and paging numbers are sent as strings; an unused id is sent as "0".
        service.getGoodsList(catId.toString(), keyword, catId1.toString(), specialId.toString(), page.toString(), pageCount.toString())
                .enqueue(object : ServerCallback<DataGoods>(this) {
                    override fun success(call: Call<BaseBean<DataGoods>>, response: Response<BaseBean<DataGoods>>) {
                        // A first page replaces the list; a later page is appended.
                        if (page == 1)
                            mDatas.clear()
                        mDatas.addAll(response.body()!!.data.rows)
                        // The empty view shows only when the merged list has no goods, so it can
                        // appear only after a first page.
                        layout_no_layout.visibility = if (mDatas.size == 0) View.VISIBLE else View.GONE
                        // Example: with pageCount 10, a request for page 3 that returns 4 rows
                        // shows the toast; a short first page shows no toast, only the empty view
                        // when it has no rows.
                        if (response.body()!!.data.rows.size < pageCount && page > 1) {
                            ToastUtil.showToast(this@CategoryContentListActivity, getString(R.string.txt_nothing_tips))
                        }
                        // page advances even after a short page, so the next loadMore asks for the
                        // page after it.
                        page++
                        goodsAdapter.notifyDataSetChanged()
                    }

                    override fun fail(call: Call<BaseBean<DataGoods>>, t: Throwable) {
                        // On failure mDatas and page are left as they were, so another pull
                        // requests the same page again.
                        ToastUtil.showToast(this@CategoryContentListActivity, t.message)
                    }

                    override fun completion() {
                        // Both indicators are stopped because this callback does not know whether
                        // refresh or loadMore started the call.
                        pullLayout.finishRefresh()
                        pullLayout.finishLoadMore()
                        onDialogEnd()
                    }
                })
    }

    override fun refresh() {
        // Going back to page 1 makes success clear mDatas before adding the rows.
        page = 1
        getGoodsList()
    }

    override fun loadMore() {
        // Requests the current page, which the last success has already advanced.
        getGoodsList()
    }
}
