/*
 * Binds each home-page section to one row made of an advert banner, a nested goods list and a
 * header. The banner appears only when the section's advert has entries, and tapping one parses
 * its link to open either the goods detail screen or the category content screen. The goods list
 * appears only for an active section with goods, and the first item's flag picks a grid or a
 * single column. Every category launch sends the same four extras, with 0 or empty text for the
 * keys not in use.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.CircleAdvertImageLoader
import com.bradano.bubugao.huawei.bean.RowGoods
import com.bradano.bubugao.huawei.bean.XDataIndexBean
import com.bradano.bubugao.huawei.components.category.CategoryContentListActivity
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.DividerGridItemDecoration
import com.bradano.bubugao.huawei.utils.ScreenUtils
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class HomeMenuAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<XDataIndexBean>) : BaseRvAdapter<XDataIndexBean>(context, layoutId, mDatas) {

    /**
     * Both fields are replaced whenever a matching section is bound, so each holds the adapter of
     * the row bound most recently, not one per row.
     */
    private var bookListAdapter: CategoryListAdapter? = null
    private var hotCourseListAdapter: CourseRvAdapter? = null

    override fun convert(holder: ViewHolder, data: XDataIndexBean, position: Int) {
        val banner: Banner = holder.getView<View>(R.id.banner) as Banner
        val linearBookContainer = holder.getView<View>(R.id.linear_book_container) as LinearLayout
        val rvBook = holder.getView<View>(R.id.rv_book) as RecyclerView
        holder.setText(R.id.tv_book_title, data.name)
        holder.setImageRes(context, data.imgUrl, R.id.iv_book_sign_icon)

        // A null or empty advert list hides the banner, so a recycled row that showed adverts
        // before does not keep them.
        if (data.ad.subDict == null || data.ad.subDict.isEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
            banner.setImageLoader(CircleAdvertImageLoader())
            banner.setImages(data.ad.subDict)
            banner.setOnBannerListener(object : OnBannerListener {
                // The position indexes data.ad.subDict, the same list passed to setImages.
                override fun OnBannerClick(position: Int) {
                    //这个链接就是换成广告对应的链接
                    if (TextUtils.isEmpty(data.ad.subDict[position].adLink)) {
                        return
                    }
                    // Link keys are checked in the order goodsId, specialId, catId, and a link
                    // holding several uses the first match. The id is the text after the key up to
                    // the next parameter, e.g. "detail?goodsId=123&from=ad" gives "123".
                    if (data.ad.subDict[position].adLink.contains("goodsId=")) {
                        val i = data.ad.subDict[position].adLink.indexOf("goodsId=")
                        if (i != -1) {
                            val intent = Intent(context, GoodsDetailsActivity::class.java)
                            // substring(i) starts at the key, so for "a?goodsId=123&x=1" it gives
                            // "goodsId=123&x=1". Removing the key leaves "123&x=1", and
                            // substringBefore keeps "123". With no "&" after the key, the whole
                            // remainder is kept.
                            intent.putExtra("goods_id", data.ad.subDict[position].adLink.substring(i).replace("goodsId=", "").substringBefore("&"))
                            context.startActivity(intent)
                        }
                    } else if (data.ad.subDict[position].adLink.contains("specialId=")) {
                        val i = data.ad.subDict[position].adLink.indexOf("specialId=")
                        // The id after the key must be a plain integer, or parseInt throws.
                        val specialId = Integer.parseInt(data.ad.subDict[position].adLink.substring(i).replace("specialId=", "").substringBefore("&"))
                        if (i != -1) {
                            val intent = Intent(context, CategoryContentListActivity::class.java)
                            intent.putExtra("specialId", specialId)
                            // Keys that don't apply are sent as 0 or empty text, as in the other
                            // category launches here.
                            intent.putExtra("cat_id", 0)
                            intent.putExtra("keyword", "")
                            intent.putExtra("catId1", 0)
                            context.startActivity(intent)
                        }
                    } else if (data.ad.subDict[position].adLink.contains("catId=")) {
                        val i = data.ad.subDict[position].adLink.indexOf("catId=")
                        // Parsed the same way as specialId, so "list?catId=7&p=2" yields 7.
                        val catId = Integer.parseInt(data.ad.subDict[position].adLink.substring(i).replace("catId=", "").substringBefore("&"))
                        if (i != -1) {
                            val intent = Intent(context, CategoryContentListActivity::class.java)
                            intent.putExtra("cat_id", catId)
                            intent.putExtra("keyword", "")
                            intent.putExtra("catId1", 0)
                            intent.putExtra("specialId", 0)
                            context.startActivity(intent)
                        }
                    }
                }
            })
            banner.start()
        }
        // Goods show only when the list is non-empty and activeStatus is exactly "Y". Any other
        // status hides the container even when goods are present.
        if (data.goodsList != null && !data.goodsList.isEmpty() && data.activeStatus == "Y") {
            linearBookContainer.visibility = View.VISIBLE
            // The params object stays with the view across binds. Both branches therefore set both
            // margins, so a recycled row does not keep the other branch's margins.
            val layoutParams = rvBook.layoutParams as LinearLayout.LayoutParams
            // Only the first item's flag is checked. "0" picks a two-column grid with 5dp side
            // margins, and any other value picks a vertical list with no side margins.
            if (data.goodsList[0].goodsFlag == "0") {
                layoutParams.leftMargin = ScreenUtils.dp2px(context, 5f)
                layoutParams.rightMargin = ScreenUtils.dp2px(context, 5f)
                bookListAdapter = CategoryListAdapter(context, R.layout.item_category_content_list, data.goodsList as MutableList<RowGoods>)
                rvBook.run {
                    layoutManager = GridLayoutManager(context, 2)
                    // a row bound again keeps the divider it already has
                    if (itemDecorationCount == 0) addItemDecoration(DividerGridItemDecoration(context!!))
                    adapter = bookListAdapter
                    // With nested scrolling and touch focus turned off, scrolling is left to the
                    // outer list.
                    isNestedScrollingEnabled = false
                    isFocusableInTouchMode = false
                    requestFocus()
                }
            } else {
                layoutParams.leftMargin = ScreenUtils.dp2px(context, 0f)
                layoutParams.rightMargin = ScreenUtils.dp2px(context, 0f)
                hotCourseListAdapter = CourseRvAdapter(context, R.layout.item_couse, data.goodsList as MutableList<RowGoods>)
                rvBook.run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = hotCourseListAdapter
                    isNestedScrollingEnabled = false
                    isFocusableInTouchMode = false
                    requestFocus()
                }
            }
        } else {
            // Hides the container for inactive or empty sections, including recycled rows that
            // showed goods before.
            linearBookContainer.visibility = View.GONE
        }
        // Tapping the header opens the category screen with this section's id as specialId.
        val rlClassifyContainer = holder.getView<View>(R.id.rl_classify_container)
        rlClassifyContainer.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context, CategoryContentListActivity::class.java)
                intent.putExtra("specialId",data.id)
                intent.putExtra("cat_id",0)
                intent.putExtra("keyword","")
                intent.putExtra("catId1",0)
                context.startActivity(intent)
            }

        })

    }
}
