/*
 * Shows one category's second-level categories as a vertical list and its hot goods as a
 * three-column grid, both filled from one server request keyed by the Normal passed in through
 * getInstance. initParams creates the Retrofit service, and initViewParams reads the argument,
 * builds both adapters over the fragment's own mutable lists, and only then starts the request. On
 * success the response is appended into those same lists and the adapters are notified. loadBanner
 * configures a banner of adverts whose clicks open goods details or a content list, depending on
 * the parameter found in each ad link.
 */
package com.bradano.bubugao.huawei.components.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CategoryHotGoodsAdapter
import com.bradano.bubugao.huawei.adapter.CategorySecondLevelAdapter
import com.bradano.bubugao.huawei.base.BaseFragment
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.Advert
import com.bradano.bubugao.huawei.bean.DataCategoryList
import com.bradano.bubugao.huawei.bean.HotGoodsRow
import com.bradano.bubugao.huawei.bean.Normal
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import retrofit2.Call
import retrofit2.Response

class CategoryListFragment : BaseFragment() {

    /**
     * Set in initList and used by the request callback, so initList has to run before
     * getCategoryList.
     */
    private lateinit var categoryAdapter: CategorySecondLevelAdapter
    private lateinit var service: RetrofitService
    /**
     * This list and hotDatas are handed to the adapters in initList; success adds to these same
     * objects instead of replacing them, then calls notifyDataSetChanged.
     */
    private var mDatas = mutableListOf<Normal>()
    /**
     * Read from the "type" argument; its id selects which category is requested.
     */
    private var categoryNor: Normal? = null
    private var hotDatas = mutableListOf<HotGoodsRow>()

    private lateinit var hotGoodsAdapter: CategoryHotGoodsAdapter

    // The support library's Fragment has no requireView().
    private fun requireView(): View = rootView

    override fun getLayoutId(): Int {
        return R.layout.fragment_category_content
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        // RetrofitUtils.getInstance() is force-unwrapped, so a null instance throws here before
        // any request can be made.
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        // arguments!! throws if the fragment was not created through getInstance, which is what
        // puts the "type" bundle in place.
        categoryNor = arguments!!.getParcelable("type")
        // Adapters are built first because the success callback notifies them.
        initList()
        getCategoryList()
    }

    private fun getCategoryList() {
        // The dialog is closed in completion and also at the end of success.
        onDialogStart()
        service.getCategoryList(categoryNor!!.id.toString(), "1")
            .enqueue(object : ServerCallback<DataCategoryList>(context!!) {
                override fun success(
                    call: Call<BaseBean<DataCategoryList>>,
                    response: Response<BaseBean<DataCategoryList>>
                ) {
                    // addAll appends to whatever the lists already hold; nothing clears them
                    // first.
                    mDatas.addAll(response.body()!!.data.normal)
                    hotDatas.addAll(response.body()!!.data.hotGoods.rows)
                    // The recommend section is hidden only when the response had no hot goods
                    // rows, for example an empty rows list gives View.GONE.
                    requireView().findViewById<LinearLayout>(R.id.linear_recommend)
                        .visibility = if (hotDatas.size == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    categoryAdapter.notifyDataSetChanged()
                    hotGoodsAdapter.notifyDataSetChanged()
                    onDialogEnd()
                }

                override fun fail(call: Call<BaseBean<DataCategoryList>>, t: Throwable) {
                    // The failure message is shown as a toast; the dialog is closed by completion.
                    ToastUtil.showToast(context, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }

            })
    }

    /**
     * Each Advert itself is the banner's image item, so the loader gets back an Advert as path and
     * loads its adPic through Glide.
     */
    private fun loadBanner(advert: List<Advert>) {
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                val advert = path as Advert
                GlideUtils.loadImageView(context!!, advert.adPic, imageView!!)
            }
        })
        requireView().findViewById<Banner>(R.id.banner).setImages(advert)
        requireView().findViewById<Banner>(R.id.banner).isAutoPlay(false)
        requireView().findViewById<Banner>(R.id.banner).setIndicatorGravity(6)
        requireView().findViewById<Banner>(R.id.banner).setOnBannerListener(object : OnBannerListener {
            // Routes a banner click by the id parameter found in its ad link
            override fun OnBannerClick(position: Int) {
                // An empty or null link makes the click do nothing; otherwise goodsId, specialId
                // and catId are tested in that order and the first match wins.
                if (!TextUtils.isEmpty(advert[position].adLink)) {
                    if (advert[position].adLink!!.contains("goodsId=")) {
                        val i = advert[position].adLink!!.indexOf("goodsId=")
                        if (i != -1) {
                            val intent = Intent(context, GoodsDetailsActivity::class.java)
                            intent.putExtra(
                                "goods_id",
                                advert[position].adLink!!.substring(i).replace("goodsId=", "")
                            )
                            startActivity(intent)
                        }
                    } else if (advert[position].adLink!!.contains("specialId=")) {
                        val i = advert[position].adLink!!.indexOf("specialId=")
                        // For "specialId=7" this yields the Int 7; toInt throws
                        // NumberFormatException when the remaining text is not a plain number.
                        val spId = advert[position].adLink!!.substring(i)
                            .replace("specialId=", "")
                            .toInt()
                        if (i != -1) {
                            val intent = Intent(context, CategoryContentListActivity::class.java)
                            // A special-topic list is opened with cat_id and catId1 set to 0 and
                            // an empty keyword.
                            intent.putExtra("specialId", spId)
                            intent.putExtra("cat_id", 0)
                            intent.putExtra("keyword", "")
                            intent.putExtra("catId1", 0)
                            startActivity(intent)
                        }
                    } else if (advert[position].adLink!!.contains("catId=")) {
                        val i = advert[position].adLink!!.indexOf("catId=")
                        // Parsed the same way as specialId, so "catId=15" becomes the Int 15 and
                        // non-numeric text throws.
                        val catId = advert[position].adLink!!.substring(i)
                            .replace("catId=", "")
                            .toInt()
                        if (i != -1) {
                            val intent = Intent(context, CategoryContentListActivity::class.java)
                            // A category list is opened with specialId set to 0 and an empty
                            // keyword.
                            intent.putExtra("cat_id", catId)
                            intent.putExtra("keyword", "")
                            intent.putExtra("catId1", 0)
                            intent.putExtra("specialId", 0)
                            startActivity(intent)
                        }
                    }
                }
            }

        })
        // start is called last, after the loader, images and listener have been set.
        requireView().findViewById<Banner>(R.id.banner).start()
    }

    fun initList() {
        // Hot goods go in a three-column grid and second-level categories in a vertical list; each
        // adapter wraps the list that getCategoryList later fills.
        hotGoodsAdapter = CategoryHotGoodsAdapter(context!!, R.layout.item_cotegory_content, hotDatas)
        rootView.findViewById<RecyclerView>(R.id.listHotGoods).apply {
            layoutManager = GridLayoutManager(context, 3)
            isNestedScrollingEnabled = false
            adapter = hotGoodsAdapter
        }

        categoryAdapter = CategorySecondLevelAdapter(context!!, R.layout.item_categoty_second_level, mDatas)
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = categoryAdapter
        }
    }

    companion object {
        /**
         * The Normal is stored under "type", the key that initViewParams reads back.
         */
        fun getInstance(normal: Normal): CategoryListFragment {
            val fragment = CategoryListFragment()
            val bundle = Bundle()
            bundle.putParcelable("type", normal)
            fragment.arguments = bundle
            return fragment
        }
    }
}
