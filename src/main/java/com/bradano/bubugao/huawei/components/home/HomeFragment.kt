/*
 * Builds the home page from one index request: the menu pager, the theme pager and the section
 * list. initParams creates the service and initView wires the header buttons. initViewParams
 * attaches homeMenuAdapter to mDatas before the request, so the reply only needs to refill the
 * lists. The two pagers get new adapters on every reply, while the section list keeps its adapter
 * and is only notified.
 */
package com.bradano.bubugao.huawei.components.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.HomeMenuAdapter
import com.bradano.bubugao.huawei.adapter.MainThemePgAdapter
import com.bradano.bubugao.huawei.adapter.MenuListPgAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataIndexBean
import com.bradano.bubugao.huawei.bean.TopFour
import com.bradano.bubugao.huawei.bean.TopTen
import com.bradano.bubugao.huawei.bean.XDataIndexBean
import com.bradano.bubugao.huawei.components.category.SearchCategoryListActivity
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.components.mine.QrCodeActivity
import com.bradano.bubugao.huawei.components.mine.message.MyMessageActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_home.*

import retrofit2.Call
import retrofit2.Response

/**
 * 首页: the round menu pager, the theme pager and the home sections, all from one request.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var service: RetrofitService
    /**
     * menuDatas and themeDatas are handed to fresh pager adapters on each reply and are not
     * notified afterwards.
     */
    private var menuDatas = mutableListOf<TopTen>()
    private var themeDatas = mutableListOf<TopFour>()
    /**
     * The backing list of homeMenuAdapter, refilled in place.
     */
    private var mDatas = mutableListOf<XDataIndexBean>()
    private lateinit var homeMenuAdapter: HomeMenuAdapter

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        linear_search.setOnClickListener(this)
        iv_scan.setOnClickListener(this)
        iv_shop_car.setOnClickListener(this)
        iv_message.setOnClickListener(this)
    }

    override fun initViewParams() {
        // The adapter is bound to mDatas before getIndexData runs, so the reply only has to fill
        // the list.
        homeMenuAdapter = HomeMenuAdapter(context!!, R.layout.item_home_menu, mDatas)
        rv_home.layoutManager = LinearLayoutManager(context)
        rv_home.isNestedScrollingEnabled = false
        rv_home.adapter = homeMenuAdapter
        getIndexData()
    }

    private fun getIndexData() {
        onDialogStart()
        service.getIndexData().enqueue(object : ServerCallback<DataIndexBean>(context!!) {
            override fun success(call: Call<BaseBean<DataIndexBean>>, response: Response<BaseBean<DataIndexBean>>) {
                if (view == null) return  // the screen has gone before the reply
                val data = response.body()!!.data
                menuDatas.clear()
                menuDatas.addAll(data.topTen)
                // The pager adapter is replaced rather than notified, so the new menu items show
                // at once.
                vp_menu.adapter = MenuListPgAdapter(context!!, menuDatas, 5, 2)
                themeDatas.clear()
                themeDatas.addAll(data.topFour)
                vp_theme.adapter = MainThemePgAdapter(context!!, themeDatas, 2, 2)
                // The theme pager takes no space when the reply has no theme items.
                vp_theme.visibility = if (themeDatas.isEmpty()) View.GONE else View.VISIBLE
                mDatas.clear()
                mDatas.addAll(data.data)
                // Only the section list is notified; the pagers were redrawn by their new
                // adapters.
                homeMenuAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<DataIndexBean>>, t: Throwable) {
                ToastUtil.showToast(context, t.message)
            }

            override fun completion() {
                // completion runs after both outcomes, so the dialog closes even when the request
                // fails.
                onDialogEnd()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            // Search and scan open without a login check, unlike the two buttons below.
            linear_search -> startActivity(Intent(context, SearchCategoryListActivity::class.java))
            iv_scan -> startActivity(Intent(context, QrCodeActivity::class.java))
            // The cart and the messages belong to a user, so a logged-out tap opens login.
            iv_shop_car -> startActivity(Intent(context,
                    if (LoginUtil.isLogin(context!!)) ShopCarActivity::class.java else LoginActivity::class.java))
            iv_message -> startActivity(Intent(context,
                    if (LoginUtil.isLogin(context!!)) MyMessageActivity::class.java else LoginActivity::class.java))
        }
    }
}
