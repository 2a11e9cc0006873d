/*
 * Binds category list rows of RowGoods. Each row shows an image, a title with a type icon in
 * front, a count line, a price, and a click that opens GoodsDetailsActivity. The goodsFlag string
 * chooses the icon, the numeric arguments passed to CommonUtils.setImageText, and the count
 * wording.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowGoods
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * 分类列表适配器
 */
class CategoryListAdapter : BaseRvAdapter<RowGoods> {

    constructor(context: Context, @LayoutRes layoutId: Int, mData: MutableList<RowGoods>) :
            super(context, layoutId, mData)

    override fun convert(holder: ViewHolder, data: RowGoods, position: Int) {
        val imgUrl = data.imgUrl
        val ivIcon = holder.getView(R.id.ivCategoryTitleImage) as ImageView
        GlideUtils.loadImageView(context, imgUrl, ivIcon)

        //显示标题和已购人数文本,0:商品 1:课程 2:声音
        val tvName = holder.getView(R.id.tvCotegoryTitle) as TextView
        // For flag "0", the title gets a leading tab, the sign icon and the buy-count text. For
        // "1", it gets the video icon with no tab and the learn-count text. For "2", it gets a
        // tab, the voice icon and the listener-count text. Any other flag skips both setters, so
        // those views keep whatever they held before.
        when (data.goodsFlag) {
            "0" -> {
                CommonUtils.setImageText(context, tvName, "\t" + data.goodsName,
                        R.mipmap.ic_cotegory_list_title_sign_icon, 0, 0, 12, 13)
                // getString already fills purchaseTtl into the resource, and the outer
                // String.format is given no further arguments.
                holder.setText(R.id.tv_already_buy, String.format(context.resources.getString(R.string.buy_count_text, data.purchaseTtl)))
            }
            "1" -> {
                CommonUtils.setImageText(context, tvName, data.goodsName,
                        R.mipmap.ic_video_title_icon2, 0, 0, 21, 13)
                holder.setText(R.id.tv_already_buy,String.format(context.resources.getString(R.string.learn_count_text, data.purchaseTtl)))
            }
            "2" -> {
                CommonUtils.setImageText(context, tvName, "\t" + data.goodsName,
                        R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
                holder.setText(R.id.tv_already_buy, String.format(context.resources.getString(R.string.listener_count_text, data.purchaseTtl)))
            }
        }
        // The price is shown as a yen sign, a space and price2, for example "9.90" becomes "¥
        // 9.90".
        holder.setText(R.id.tvPrice ,"¥ "+data.price2)

        holder.getView(R.id.constrain_item_container).setOnClickListener {
            val intent = Intent(context, GoodsDetailsActivity::class.java)
            // Here goodsId is put into the intent unchanged.
            intent.putExtra("goods_id", data.goodsId)
            context.startActivity(intent)
        }
    }

}
