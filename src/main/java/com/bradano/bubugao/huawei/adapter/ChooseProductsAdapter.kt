/*
 * Binds each product row of a selection list with its image, name, specification, struck-through
 * original price, actual price and quantity. For a bundle it shows a container with the bundle's
 * item count and total. It also fills a nested vertical list through a GoodsGroupAdapter whose
 * taps open GoodsDetailsActivity for the tapped member. Rows that are not bundles hide that
 * container.
 */
package com.bradano.bubugao.huawei.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.GoodsInfo
import com.bradano.bubugao.huawei.bean.GroupGoods
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.GlideUtils

class ChooseProductsAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<GoodsInfo>) : BaseRvAdapter<GoodsInfo>(context, layoutId, mDatas) {

    /**
     * Both view fields are reassigned on every bind, and the adapter on every bundle bind, so they
     * refer to the most recently bound row.
     */
    private var rlGroupContainer: LinearLayout? = null
    private var listGroup: RecyclerView? = null
    private var goodsGroupAdapter: GoodsGroupAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder, data: GoodsInfo, position: Int) {
        // Only the first image's url is used, so each item needs at least one imgUrl entry.
        val imgUrl = data.imgUrl[0].url
        val imageView = holder.getView(R.id.iv_shop_icon) as ImageView
        GlideUtils.loadImageView(context, imgUrl, imageView)
        holder.setText(R.id.tv_name, data.goodsName)
        holder.setText(R.id.tv_specification, "规格 " + data.gg)
        val textView = holder.getView(R.id.tv_market_price) as TextView
        // Assigning flags replaces any paint flags already set, leaving only strike-through and
        // anti-aliasing on the original price.
        textView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        textView.text = "¥ " + data.orgPrice
        holder.setText(R.id.tv_price, "¥ " + data.actPrice)
        holder.setText(R.id.tv_count, "X" + data.amt)
        // Unit price times quantity, e.g. 12.5 × 3 gives 37.50. It is shown as the bundle total.
        val yuan = data.actPrice.toDouble() * data.amt.toInt()
        rlGroupContainer = holder.getView(R.id.rl_group_container) as LinearLayout
        listGroup = holder.getView(R.id.list_group) as RecyclerView
        // "Y" marks a bundle of several goods shown as a nested list
        if (data.groupFlag == "Y") {
            rlGroupContainer!!.visibility = View.VISIBLE
            holder.setText(R.id.tv_group_total, "共" + data.groupGoods!!.size + "种课程 套餐价：")
            holder.setText(R.id.tv_group_title,"套餐包含课程（" + data.groupGoods!!.size + "种）")
            holder.setText(R.id.tv_group_total_price,"¥ " + String.format("%.2f", yuan))
            val groupGoods = data.groupGoods as MutableList<GroupGoods>
            goodsGroupAdapter = GoodsGroupAdapter(context, R.layout.item_goods_group, groupGoods)
            goodsGroupAdapter!!.onItemClickListener = object : OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    val intent = Intent(context, GoodsDetailsActivity::class.java)
                    // The tapped position comes from the nested adapter, so it indexes the same
                    // groupGoods list that adapter was built from.
                    intent.putExtra("goods_id", data.groupGoods!![position].id)
                    context.startActivity(intent)
                }

                override fun onItemChildClick(childView: View, position: Int) {

                }
            }
            listGroup!!.layoutManager = LinearLayoutManager(listGroup!!.context)
            listGroup!!.adapter = goodsGroupAdapter
            // Turning off nested scrolling stops the inner list from scrolling by itself inside
            // the outer list. It is also kept from taking focus in touch mode.
            listGroup!!.isNestedScrollingEnabled =  false
            listGroup!!.isFocusableInTouchMode =  false
        } else {
            rlGroupContainer!!.visibility = View.GONE
        }
    }
}
