/*
 * Binds each CommentOrderInfo to a product row with image, name and price. When the name is
 * missing, it shows a "no product info" overlay instead. What is displayed depends on goodsName,
 * while the click target depends on goodsId, so the two are checked separately.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.CommentOrderInfo
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.ToastUtil

/**
 * Description: 商品评论中的关联订单信息Adapter
 */
class CommentOrderInfoAdapter : BaseRvAdapter<CommentOrderInfo> {

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<CommentOrderInfo>) : super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: CommentOrderInfo, position: Int) {
        val layoutView = holder.getView(R.id.rl_sold_out) as RelativeLayout
        val textView = holder.getView(R.id.tv_sold_out) as TextView
        // 商品信息是否非空
        if (!TextUtils.isEmpty(data.goodsName)) {
            // 加载商品信息
            holder.setImageRes(context, data.imgUrl, R.id.iv_sco)
            holder.setText(R.id.tv_goods_title, data.goodsName)
            // The price gets a yuan-sign prefix; for example, a price1 of 12.5 shows as "¥ 12.5".
            holder.setText(R.id.tv_goods_price, "¥ " + data.price1)
            layoutView.visibility = View.GONE
            textView.visibility = View.GONE
            // The enabled state follows the same name check, so each bind resets whatever a
            // recycled row had.
            holder.itemView.isEnabled = true
        } else {
            // 显示商品下架信息
            layoutView.visibility = View.VISIBLE
            textView.visibility = View.VISIBLE
            holder.itemView.isEnabled = false
            holder.setText(R.id.tv_tips, "暂无该商品信息")
        }

        // This listener is set in both branches. A null or empty goodsId shows a toast instead of
        // opening GoodsDetailsActivity.
        holder.itemView.setOnClickListener {
            if (!TextUtils.isEmpty(data.goodsId)) {
                val intent = Intent(context, GoodsDetailsActivity::class.java)
                intent.putExtra("goods_id", data.goodsId)
                context.startActivity(intent)
            } else {
                ToastUtil.showToast(context, "暂无该商品信息")
            }
        }
    }
}
