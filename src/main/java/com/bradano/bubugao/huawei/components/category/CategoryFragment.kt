/*
 * Shows a category screen: a side menu of categories and, beside it, one child page per menu
 * entry. initViewParams fetches the category list from the server, and on success each returned
 * item adds both a menu name and a Normal, so the two lists stay in step. initFragment then builds
 * one child fragment per menu entry in the same order and fills the menu. Menu taps and the first
 * display all go through showFragment, which swaps the visible child page.
 */
package com.bradano.bubugao.huawei.components.category

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCategoryList
import com.bradano.bubugao.huawei.bean.Normal
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.views.MyClassifyItemLayout

import retrofit2.Call
import retrofit2.Response

class CategoryFragment : BaseFragment(), View.OnClickListener, MyClassifyItemLayout.OnClickMenuItemListener {
    /**
     * The fixed first entry sits at position 0, so it lines up with the recommend page added first
     * in initFragment.
     */
    private var classifyLists = mutableListOf("推荐")
    private var normals = mutableListOf<Normal>()
    private val fragments = ArrayList<Fragment>()
    private lateinit var manager: FragmentManager
    /**
     * A blank Fragment that is never added, so the first showFragment call always differs from it
     * and runs.
     */
    private var currentFragment = Fragment()
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    override fun initParams(savedInstanceState: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {}

    override fun initViewParams() {
        view!!.findViewById<LinearLayout>(R.id.linear_search_category).setOnClickListener(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        getCategoryList()
    }

    private fun initFragment() {

        // Index 0 here matches the fixed first menu entry, and each later index matches the next
        // server category.
        fragments.add(RecommendListFragment.getInstance("0"))

        for (n in normals) {
            fragments.add(CategoryListFragment.getInstance(n))
        }

        manager = childFragmentManager

        val classifyList = rootView.findViewById<MyClassifyItemLayout>(R.id.classify_list)
        classifyList.setUnSelectViewBackground(R.color.white)
        classifyList.setSelectViewBackground(R.color.color_f7f7f7)
        classifyList.setOnClickMenuItemListener(this)
        classifyList.setDefaultSelectPosition(0)
        classifyList.setShowDivideLine(true)
        classifyList.setMenuList(classifyLists.toTypedArray())
        classifyList.setMenuAdapter()

        showFragment(fragments[0])
    }

    private fun getCategoryList() {
        // This progress dialog is closed in completion below.
        onDialogStart()
        val call = service.getCategoryList("0","1")
        call.enqueue(object : ServerCallback<DataCategoryList>(context!!) {
            override fun success(call: Call<BaseBean<DataCategoryList>>, response: Response<BaseBean<DataCategoryList>>) {

                for (n in response.body()!!.data.normal) {
                    classifyLists.add(n.name)
                    normals.add(n)
                }

                // a reply that comes after the screen has gone builds no pages
                if (classifyLists.size > 0 && isAdded)
                    initFragment()
            }

            override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                // On failure only a toast appears, and no menu or pages are built.
                ToastUtil.showToast(this@CategoryFragment.context, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun showFragment(fragment: Fragment) {
        // Tapping the entry that is already shown does nothing.
        if (currentFragment != fragment) {
            val transaction = manager.beginTransaction()
            transaction.hide(currentFragment)
            currentFragment = fragment
            // Each page is added only on its first display and is hidden rather than removed
            // afterwards, so it keeps its state when the user switches back.
            if (!fragment.isAdded) {
                // Unlike commit, this does not throw if it runs after the state has been saved.
                transaction.add(R.id.fragment_container, fragment).show(fragment)
                    .commitAllowingStateLoss()
            } else {
                transaction.show(fragment).commitAllowingStateLoss()
            }
        }
    }


    override fun onClick(view: View?) {
        when (view) {
            // The clicked view is compared against both search views, and either one opens the
            // search screen.
            getView()!!.findViewById<LinearLayout>(R.id.linear_search_category),
            getView()!!.findViewById<TextView>(R.id.tv_search) -> startActivity(
                Intent(
                    context,
                    SearchCategoryListActivity::class.java
                )
            )
            else -> {
            }
        }
    }

    override fun OnClickMenu(position: Int) {
        // The menu position indexes the pages directly, which relies on both lists being built in
        // the same order.
        showFragment(fragments[position])
    }
}
