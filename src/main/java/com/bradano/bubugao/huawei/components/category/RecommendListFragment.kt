/*
 * Shows a category's recommended items in a three-column grid inside a fragment. The fragment gets
 * its category id from the "type" argument set by getInstance. initViewParams reads that id,
 * builds the adapter around mDatas and starts a single request. That request appends the recommend
 * rows to mDatas and shows or hides linear_recommend depending on whether any items arrived.
 */
package com.bradano.bubugao.huawei.components.category

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CategoryRecommendAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCategoryList
import com.bradano.bubugao.huawei.bean.Recommend
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_category_content.*

import retrofit2.Call
import retrofit2.Response

class RecommendListFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_category_content

    companion object {
        /**
         * The id is stored in the arguments Bundle, which Android restores when it recreates the
         * fragment.
         */
        fun getInstance(type: String): RecommendListFragment {
            val fragment = RecommendListFragment()
            val args = Bundle()
            args.putString("type",type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    private lateinit var service: RetrofitService
    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        // arguments!! throws if the fragment was created without getInstance.
        categoryId = arguments!!.getString("type")
        initList()
        getCategoryList()
    }

    private var categoryId: String? = null

    private var mDatas = mutableListOf<Recommend>()
    private var categoryAdapter: CategoryRecommendAdapter? = null
    private fun getCategoryList() {
        onDialogStart()
        // The second request argument is always the literal "1".
        service.getCategoryList(categoryId, "1")
                .enqueue(object : ServerCallback<DataCategoryList>(context!!) {
                    override fun success(call: Call<BaseBean<DataCategoryList>>, response: Response<BaseBean<DataCategoryList>>) {
                        // Rows are appended without clearing first, and the only call is the one
                        // in initViewParams.
                        mDatas.addAll(response.body()!!.data.recommend)
                        // The recommend section is shown only when at least one item arrived.
                        linear_recommend?.visibility = if (mDatas.isNotEmpty()) View.VISIBLE else View.GONE
                        categoryAdapter!!.notifyDataSetChanged()
                        onDialogEnd()
                    }

                    // On failure the error message is shown as a toast.
                    override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                })
    }

    fun initList() {
        // The adapter shares mDatas, which getCategoryList fills.
        categoryAdapter = CategoryRecommendAdapter(context!!, R.layout.item_cotegory_content, mDatas)
        rootView.findViewById<RecyclerView>(R.id.list).run {
            layoutManager = GridLayoutManager(context,3)
            // With nested scrolling turned off, the grid does not pass nested scroll events on to
            // a parent view.
            isNestedScrollingEnabled = false
            adapter = categoryAdapter
        }
    }
}
