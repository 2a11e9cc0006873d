/*
 * Binds order entries into rows that show name, spec, price, count, the first cover image and a
 * sold-out overlay. For set orders, a row also holds a nested list of the set's goods built with
 * GoodsGroupAdapter. A tap on the row or anywhere in its nested list reaches the same outer item
 * click listener with the outer row position. A has-book flag is worked out from the whole list at
 * construction and again in setBindList, and hasBook() only returns that stored result.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.GroupGoods
import com.bradano.bubugao.huawei.bean.OrderInfo

/**
 * 描述:商品适配器
 */
class GoodsRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<OrderInfo>) : BaseRvAdapter<OrderInfo>(context, layoutId, mDatas) {
    /**
     * This is replaced on every bind of a set row, so it only refers to the inner adapter of the
     * set row bound most recently.
     */
    private var goodsGroupAdapter: GoodsGroupAdapter? = null
    private var hasBook = false


    init {
        hasBook = checkHasBook()
    }

    override fun convert(holder: ViewHolder, data: OrderInfo, position: Int) {

        holder.setText(R.id.tv_product_name, data.getGoodsName())
        holder.setText(R.id.tv_product_standard, "规格：" + data.getYearAmt())
        //金额
        holder.setText(R.id.tv_product_price, java.lang.String.format(context.resources.getString(R.string.price_text), data.getGoodsAmt()))
        //份数
        holder.setText(R.id.tv_product_count, java.lang.String.format(context.resources.getString(R.string.product_num_text), data.getAmt()))
        val imgUrl = data.getImgUrl()
        // Only the first image URL is used, so the list must hold at least one entry.
        holder.setImageRes(context,imgUrl[0].url, R.id.riv_product_cover)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != onItemClickListener) {
                    onItemClickListener!!.onItemClick(v, position)
                }
            }
        })

        val soldOutLayout = holder.getView<RelativeLayout>(R.id.rl_sold_out)
        val soldOutText = holder.getView<TextView>(R.id.tv_sold_out)
        // Both branches set visibility and the enabled state because row views are reused. A
        // disabled row does not deliver the click set above.
        if (data.getActiveStatus() == "N") {
            soldOutLayout.visibility = View.VISIBLE
            soldOutText.visibility = View.VISIBLE
            //禁用点击
            holder.itemView.isEnabled = false
        } else {
            soldOutLayout.visibility = View.GONE
            soldOutText.visibility = View.GONE
            //启用点击
            holder.itemView.isEnabled = true
        }
        //套餐商品
        val goodsRecyclerView = holder.getView<RecyclerView>(R.id.rv_goods_group)
        val goodsGroupLayout = holder.getView<LinearLayout>(R.id.ll_goods_group)
        // A row flagged "Y" gets a fresh inner adapter on each bind, and getGroupGoods() must be
        // non-null here. With three group goods the header reads "套餐包含课程（3种）".
        if (data.getGroupFlag() == "Y") {
            goodsGroupLayout.visibility = View.VISIBLE
            holder.setText(R.id.tv_goods_group_num, "套餐包含课程（" + data.getGroupGoods()!!.size + "种）")
            goodsGroupAdapter = GoodsGroupAdapter(context, R.layout.item_goods_group, data.getGroupGoods() as MutableList<GroupGoods>)
            goodsRecyclerView.setLayoutManager(LinearLayoutManager(goodsRecyclerView.context))
            goodsRecyclerView.setAdapter(goodsGroupAdapter)
            // The inner list does not nested-scroll and does not take focus in touch mode, so it
            // moves only with the outer list.
            goodsRecyclerView.setNestedScrollingEnabled(false)
            goodsRecyclerView.setFocusableInTouchMode(false)
            goodsGroupAdapter!!.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, i: Int) {
                    if (null != onItemClickListener) {
                        // A tap inside the group reports the outer row's view and position.
                        onItemClickListener!!.onItemClick(holder.itemView, position)
                    }
                }

                override fun onItemChildClick(childView: View, i: Int) {

                }
            })
        } else {
            goodsGroupLayout.visibility = View.GONE
        }
    }

    fun setBindList(list: List<OrderInfo>) {
        // The list is cast, not copied. The flag is recomputed before notifyDataSetChanged so the
        // stored result matches the new rows.
        dataList  = list as MutableList<OrderInfo>
        hasBook = checkHasBook()
        notifyDataSetChanged()
    }

    //判断是否有书
    private fun checkHasBook(): Boolean {
        // Returns true at the first entry that is not a set and has either no goods content or a
        // first content item of type "1". For example, [set, plain with type "1"] gives true at
        // the second entry, and an empty list gives false.
        for (shopCourseInfo in dataList) {
            val hasBook = (shopCourseInfo.getGroupFlag() != "Y" && (shopCourseInfo.getGoodsContent() == null
                    || shopCourseInfo.getGoodsContent()?.get(0)!!.getType() == "1"))
            if (hasBook) {
                return true
            }
        }
        return false
    }

    fun hasBook(): Boolean {
        return hasBook
    }

}
