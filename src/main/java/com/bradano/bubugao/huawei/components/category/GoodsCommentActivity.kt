/*
 * Shows a goods item's comments one page at a time, filtered by the comment type chosen on three
 * tabs. getGoodsComment is the single request: it sends goodsId, type, page and pageCount, and on
 * success either replaces or extends mDatas. The adapter holds that same list, so the handler only
 * mutates it and then calls notifyDataSetChanged. page is the paging state shared by every path:
 * it is reset to 1 before a fresh load and moved forward after each successful response.
 * initParams must run before initViewParams, because the first request needs the service and
 * goodsId set there.
 */
package com.bradano.bubugao.huawei.components.category

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.ActivitysCommentListAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.GoodsCommentListBean
import com.bradano.bubugao.huawei.bean.RowGoodsComment
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener
import kotlinx.android.synthetic.main.fragment_comment_activitys.*

import retrofit2.Call
import retrofit2.Response

/**
 * Paging and the tab filter share one request path: refresh() and loadMore() are the BaseRefreshListener overrides
 * that pullLayout calls, and tab clicks go through refresh().
 */
class GoodsCommentActivity : ToolbarActivity(),View.OnClickListener, BaseRefreshListener {

    override fun getLayoutId(): Int = R.layout.fragment_comment_activitys

    override fun getToolBarId(): Int = R.id.title_bar

    override fun getToolBarTitle(): String = "查看评论"

    override fun initView(savedInstanceState: Bundle?) {

    }

    private lateinit var service : RetrofitService
    override fun initParams(savedInstanceState: Bundle?) {
        // Accessing this lateinit service before this line runs throws, so every request depends
        // on initParams having been called first.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // goodsId is read from the "goods_id" intent extra and sent as the first argument of every
        // request.
        goodsId = intent.getStringExtra("goods_id")
    }

    override fun initViewParams() {
        pullLayout.setRefreshListener(this)
        tv_all_comment.setOnClickListener(this)
        tv_icon_comment.setOnClickListener(this)
        tv_no_icon_comment.setOnClickListener(this)
        initList()
        // The first load runs with the defaults page 1 and type 0.
        getGoodsComment()
    }

    private var type = 0 //0 全部评论 1:有图评论 2:无图评论
    private var mDatas = mutableListOf<RowGoodsComment>()
    private lateinit var commentAdapter: ActivitysCommentListAdapter

    private fun getGoodsComment(){
        onDialogStart()
        // page and pageCount are sent as strings, for example "2" and "10". The !! on
        // AppApplication.userId throws if no user id has been set.
        service.getGoodsComment(goodsId,type.toString(),AppApplication.userId!!,page.toString(),pageCount.toString())
                .enqueue(object :ServerCallback<GoodsCommentListBean>(this){
                    @SuppressLint("SetTextI18n")
                    override fun success(call: Call<BaseBean<GoodsCommentListBean>>, response: Response<BaseBean<GoodsCommentListBean>>) {
                        // The total is written only for type 0, so the all-comments count label
                        // keeps its unfiltered number after switching to another tab.
                        if (type == 0)
                            tv_all_evaluate_num.text = "(${response.body()!!.data.total})"
                        // page 1 marks a first load, refresh or tab change, so the old rows are
                        // replaced instead of having new ones appended.
                        if (page == 1)
                            mDatas.clear()
                        mDatas.addAll(response.body()!!.data.rows)
                        // The empty-state layout is shown only when the list holds no rows after
                        // the merge.
                        layout_no_layout.visibility = if (mDatas.size == 0) View.VISIBLE else View.GONE
                        // A short page after the first one means there is no more data. With
                        // pageCount 10, page 3 returning 4 rows shows the toast, but page 1
                        // returning 4 rows does not.
                        if (response.body()!!.data.rows.size < pageCount && page > 1){
                            ToastUtil.showToast(this@GoodsCommentActivity,getString(R.string.txt_nothing_tips))
                        }
                        // page moves forward after every success, even a short one, so the next
                        // loadMore asks for the following page.
                        page++
                        commentAdapter.notifyDataSetChanged()
                        pullLayout.finishRefresh()
                        pullLayout.finishLoadMore()
                        onDialogEnd()
                    }

                    // On failure the message is shown as a toast, and both pull indicators and the
                    // dialog are closed.
                    override fun fail(call: Call<BaseBean<GoodsCommentListBean>>, t: Throwable) {
                        ToastUtil.showToast(this@GoodsCommentActivity,t.message)
                        pullLayout.finishRefresh()
                        pullLayout.finishLoadMore()
                        onDialogEnd()
                    }

                    // This repeats the teardown, so the indicators and dialog end on this path as
                    // well.
                    override fun completion() {
                        pullLayout.finishRefresh()
                        pullLayout.finishLoadMore()
                        onDialogEnd()
                    }

                })
    }

    private fun initList() {
        // The adapter keeps a reference to mDatas. Assigning a new list to mDatas would leave the
        // adapter showing the old one.
        commentAdapter = ActivitysCommentListAdapter(this,R.layout.item_comment_activitys,mDatas)
        listComment.layoutManager = LinearLayoutManager(listComment.context)
        listComment.adapter = commentAdapter
    }

    override fun loadMore() {
        getGoodsComment()
    }

    override fun refresh() {
        // Resetting page here makes the success handler clear mDatas before it adds the new rows.
        page = 1
        getGoodsComment()
    }

    private var goodsId = ""
    private var page = 1
    private var pageCount = 10

    /**
     * Each tab sets type before calling refresh, so the new request already carries the new
     * filter.
     */
    override fun onClick(v: View?) {
        when(v){
            tv_all_comment -> {
                type = 0
                refresh()
                selectTab(tv_all_comment)
            }

            tv_icon_comment ->{
                type = 1
                refresh()
                selectTab(tv_icon_comment)
            }

            tv_no_icon_comment -> {
                type = 2
                refresh()
                selectTab(tv_no_icon_comment)
            }
        }
    }

    /**
     * All three tabs are reset to the grey style first, then only the passed tab gets the
     * highlighted style.
     */
    private fun selectTab(textView: TextView){
        tv_all_comment.setBackgroundResource(R.drawable.selector_btn_eeeeee)
        tv_all_comment.setTextColor(Color.parseColor("#7a7a7a"))
        tv_icon_comment.setBackgroundResource(R.drawable.selector_btn_eeeeee)
        tv_icon_comment.setTextColor(Color.parseColor("#7a7a7a"))
        tv_no_icon_comment.setBackgroundResource(R.drawable.selector_btn_eeeeee)
        tv_no_icon_comment.setTextColor(Color.parseColor("#7a7a7a"))
        textView.setBackgroundResource(R.drawable.selector_btn_1fd781)
        textView.setTextColor(Color.parseColor("#ffffff"))
    }
}
