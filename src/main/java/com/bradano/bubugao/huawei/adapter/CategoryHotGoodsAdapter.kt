/*
 * Binds the hot goods rows on the category screen. Each row shows the goods name and an image
 * loaded through GlideUtils, and tapping the row container opens GoodsDetailsActivity for that
 * goods.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.HotGoodsRow
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * 分类热门商品
 */
class CategoryHotGoodsAdapter : BaseRvAdapter<HotGoodsRow> {

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<HotGoodsRow>) :
            super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: HotGoodsRow, position: Int) {
        holder.setText(R.id.tvName, data.goodsName)
        val imgUrl = data.imgUrl
        // The cast requires iv_icon in the row layout to be an ImageView, otherwise it throws
        // ClassCastException.
        val ivIcon =  holder.getView(R.id.iv_icon) as ImageView
        GlideUtils.loadImageView(context, imgUrl, ivIcon)

        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, GoodsDetailsActivity::class.java)
            // The goods id is sent as a String through toString(), so the receiving screen has to
            // read "goods_id" as a String extra.
            intent.putExtra("goods_id", data.goodsId.toString())
            context.startActivity(intent)
        }
    }

}
