/*
 * Shows the user's total score above a three-tab pager, where each page lists score entries of one
 * type. initParams creates the service and three fragments, each given its index as a type string.
 * initViewParams then wires the pager and tabs from those fragments and titles, and asks the
 * server for the total while a dialog shows. The titles list and the fragments list are matched by
 * position, so both must keep the same count and order.
 */
package com.bradano.bubugao.huawei.components.mine.score

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.pager.CommonPageAdapter
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.CheckScoreBean
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ScreenUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.views.CustomViewPager

import retrofit2.Call
import retrofit2.Response

/**
 * <pre>
 *     desc   : 积分
 * </pre>
 */
class MyScoreActivity: ToolbarActivity() {
    /**
     * Tab labels by position: the label at index i names the fragment created with type i in
     * initParams.
     */
    private val titles = listOf("全部", "收入", "支出")
    private val fragments: MutableList<Fragment> = ArrayList()
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_my_score
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "我的积分"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // getInstance() is asserted non-null, so a null instance throws here before any fragment
        // is built.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // The range 0..2 gives three fragments, one per title, with types "0", "1" and "2" that
        // each fragment passes on to the server.
        for (i in 0..2) {
            val myScoreFragment: Fragment = MyScoreFragment.getInstance(i.toString())
            fragments.add(myScoreFragment)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        initTabLayout()
        getScore()
    }

    private fun getScore() {
        onDialogStart()
        // The user id is asserted non-null, and a missing id throws before any request is sent.
        service.getScoreDetail(AppApplication.userId!!).enqueue(object : ServerCallback<CheckScoreBean>(this) {
            override fun success(call: Call<BaseBean<CheckScoreBean>>, response: Response<BaseBean<CheckScoreBean>>) {
                // body() is asserted non-null, and the total is shown as plain text.
                findViewById<TextView>(R.id.tv_score).text = "${response.body()!!.data.totalScore}"
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<CheckScoreBean>>, t: Throwable) {
                ToastUtil.showToast(this@MyScoreActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun initTabLayout() {
        // The adapter pairs fragments and titles by index, and the tabs then take their labels
        // from it.
        findViewById<CustomViewPager>(R.id.viewPager).adapter = CommonPageAdapter(supportFragmentManager, fragments, titles)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        // With the limit equal to the tab count of 3, every page's view stays alive, so switching
        // tabs does not rebuild a fragment and fetch its list again.
        findViewById<CustomViewPager>(R.id.viewPager).offscreenPageLimit = titles.size
        findViewById<CustomViewPager>(R.id.viewPager).setCanScroll(true)
        // The support TabLayout's direct child is its tab strip, so the cast to LinearLayout
        // reaches the strip and the dividers fall between the tabs.
        val count = findViewById<TabLayout>(R.id.tabLayout).childCount
        for (i in 0 until count) {
            val linearLayout = findViewById<TabLayout>(R.id.tabLayout).getChildAt(i) as LinearLayout
            linearLayout.let {
                it.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                it.dividerDrawable= ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
                // The 10dp is converted to pixels and insets the vertical divider at its top and
                // bottom.
                it.dividerPadding = ScreenUtils.dp2px(this,10f)
            }
        }
    }
}
