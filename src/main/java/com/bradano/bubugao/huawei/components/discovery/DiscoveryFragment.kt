/*
 * Shows the discovery screen as a row of tabs over a swipeable pager. When the fragment first
 * becomes visible it creates the Retrofit service and requests the category list. On success each
 * category's type becomes a tab title and the category itself is kept in mDatas, both in server
 * order. setTabLayout then builds one DiscoveryListFragment per kept category, so tab i and page i
 * come from the same entry.
 */
package com.bradano.bubugao.huawei.components.discovery

import android.support.v4.app.Fragment
import android.view.View
import com.flyco.tablayout.SlidingTabLayout
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseLazyFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.bean.DataDiscoveryList
import com.bradano.bubugao.huawei.bean.DiscoveryTitle
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.views.CustomViewPager
import retrofit2.Call
import retrofit2.Response

/**
 * 发现
 */
class DiscoveryFragment: BaseLazyFragment() {

    /**
     * Created in onFragmentFirstVisible; because the property is lateinit, using it before that
     * throws.
     */
    private lateinit var service: RetrofitService

    /**
     * Tab titles, index-aligned with mDatas and so with the pages built from it.
     */
    private var titles = mutableListOf<String>()

    private var mDatas = mutableListOf<DiscoveryTitle>()
    private var fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_discovery
    }

    override fun initView(view: View) {
    }

    override fun onFragmentFirstVisible() {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        getDiscoverTitleList()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    private fun getDiscoverTitleList() {
        onDialogStart()
        // The request arguments are fixed here, unlike the paged requests sent by
        // DiscoveryListFragment.
        service.getDiscoverList("1", "0", "1", "1")
                .enqueue(object : ServerCallback<DataDiscoveryList>(context!!) {
                    override fun success(call: Call<BaseBean<DataDiscoveryList>>, response: Response<BaseBean<DataDiscoveryList>>) {
                        onDialogEnd()
                        for (title in response.body()!!.data.currTitle){
                            titles.add(title.type)
                        }
                        mDatas.addAll(response.body()!!.data.currTitle)
                        // a reply that comes after the screen has gone builds no pages
                        if (isAdded) setTabLayout()
                    }

                    override fun fail(call: Call<BaseBean<DataDiscoveryList>>, t: Throwable) {
                        ToastUtil.showToast(context,t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * The pager gets its adapter before the tab strip is bound to it, so the strip is attached to
     * a pager that already holds its pages.
     */
    private fun setTabLayout(){
        //viewPage填充数据
        rootView!!.findViewById<CustomViewPager>(R.id.viewPager).adapter = CommonPageAdapter(childFragmentManager, getFragments(), titles)
        //tabLayout
        rootView!!.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(rootView!!.findViewById<CustomViewPager>(R.id.viewPager), titles.toTypedArray())
        rootView!!.findViewById<CustomViewPager>(R.id.viewPager).setCanScroll(true)
    }

    /**
     * Appends a list fragment for each stored category to the fragments field and returns that
     * same list. Each fragment receives the category code, which it later sends as its group
     * parameter.
     */
    private fun getFragments(): MutableList<Fragment> {
        for (item in mDatas) {
            fragments.add(DiscoveryListFragment.getInstance(item.code))
        }
        return fragments
    }
}
