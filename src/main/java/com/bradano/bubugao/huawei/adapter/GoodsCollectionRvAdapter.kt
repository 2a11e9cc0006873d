/*
 * Binds collected-course rows in a selectable list whose selection flag is stored on each
 * GoodsCollection item; onConvert fills name, prices and cover and applies the off-sale state.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.GoodsCollection

class GoodsCollectionRvAdapter(
    mContext: Context,
    @LayoutRes layoutId: Int,
    // 课程收藏
    courseList: MutableList<GoodsCollection>
) : SelectRvAdapter<GoodsCollection>(mContext, layoutId, courseList) {

    /**
     * Selection is kept on the item itself, not by row position.
     */
    override fun isSelect(position: Int): Boolean =
        dataList[position].isSelect

    override fun setSelect(position: Int, select: Boolean) {
        dataList[position].isSelect = select
    }

    override fun onConvert(holder: ViewHolder, data: GoodsCollection, position: Int) {
        holder.setText(R.id.tv_product_collection_name, data.goodsName)
        // price2 is shown as the selling price and price1 as the market price, both formatted with
        // price_text.
        holder.setText(
            R.id.tv_product_collection_price,
            String.format(context.resources.getString(R.string.price_text), data.price2)
        )
        holder.setText(
            R.id.tv_product_collection_market_price,
            String.format(context.resources.getString(R.string.price_text), data.price1)
        )
        holder.setImageRes(context, data.imgUrl, R.id.iv_product_collection_cover)
        val rl_sold_out = holder.getView(R.id.rl_sold_out) as RelativeLayout
        val tv_sold_out = holder.getView(R.id.tv_sold_out) as TextView
        val cb_product_collection = holder.getView(R.id.cb_product_collection) as CheckBox

        //根据商品是否下架
        if (data.activeStatus == "N") {
            // Only an activeStatus of exactly "N" shows the off-sale overlay; the check box is
            // then disabled, and the row is enabled only while isSelectMode is true.
            rl_sold_out.visibility = View.VISIBLE
            tv_sold_out.visibility = View.VISIBLE
            holder.itemView.isEnabled = isSelectMode
            cb_product_collection.isEnabled = false
        } else {
            // Both branches set every view's state, so a rebound row never keeps the previous
            // item's state.
            rl_sold_out.visibility = View.GONE
            tv_sold_out.visibility = View.GONE
            holder.itemView.isEnabled = true
            cb_product_collection.isEnabled = true
        }
    }

    override fun getCheckViewId(): Int =
        R.id.cb_product_collection

}
