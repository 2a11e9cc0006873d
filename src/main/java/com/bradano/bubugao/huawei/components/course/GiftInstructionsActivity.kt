/*
 * Loads a list of goods for the current user and shows it as a two-column grid below the gift
 * instructions. initParams creates the Retrofit service and initViewParams starts the request, so
 * getGuessLikeData depends on initParams having run first. Only a successful reply builds and
 * attaches the adapter; a failure shows the error and closes the screen.
 */
package com.bradano.bubugao.huawei.components.course

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.bradano.bubugao.huawei.AppApplication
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
import kotlinx.android.synthetic.main.activity_gift_instructions.*

import retrofit2.Call
import retrofit2.Response

/**
 *  赠送说明
 */
class GiftInstructionsActivity : ToolbarActivity() {

    /**
     * Assigned by initAdapter on each successful load and null until then.
     */
    private var mGuessULikeAdapter: CategoryListAdapter? = null
    private lateinit var mService: RetrofitService
    override fun getLayoutId():Int  = R.layout.activity_gift_instructions

    protected override fun getToolBarId(): Int = R.id.toolbar
    protected override fun getToolBarTitle(): String = getString(R.string.str_gift_instructions)

    override fun initParams(bundle: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(bundle: Bundle?) {}

    override fun initViewParams() {
        getGuessLikeData()
    }

    private fun getGuessLikeData() {
        onDialogStart()
        // AppApplication.userId must be set; a null id throws here before any request is sent.
        mService.getULikeList(AppApplication.userId!!, "4")
                .enqueue(object : ServerCallback<DataGoods>(this@GiftInstructionsActivity) {
                    override fun success(call: Call<BaseBean<DataGoods>>, response: Response<BaseBean<DataGoods>>) {
                        // rows is cast to a mutable list and handed to the adapter as it is,
                        // without a copy.
                        initAdapter(response.body()!!.data.rows as MutableList<RowGoods>)
                    }

                    override fun fail(call: Call<BaseBean<DataGoods>>, t: Throwable) {
                        ToastUtil.showToast(this@GiftInstructionsActivity, t.message)
                        finish()
                    }

                    // Ends the loading dialog begun at the start of getGuessLikeData.
                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    private fun initAdapter(goodsList: MutableList<RowGoods>) {
        // Each call builds a new adapter and adds one more divider decoration to the same
        // RecyclerView.
        mGuessULikeAdapter = CategoryListAdapter(this, R.layout.item_category_content_list, goodsList)
        this.rvListGuess.apply {
            layoutManager = GridLayoutManager(this@GiftInstructionsActivity, 2)
            addItemDecoration(DividerGridItemDecoration(this@GiftInstructionsActivity))
            adapter = mGuessULikeAdapter
            // With nested scrolling off, a scrolling parent moves the grid along with the rest of
            // the page.
            isNestedScrollingEnabled = false
            isFocusableInTouchMode = false
            requestFocus()
        }
    }

}
