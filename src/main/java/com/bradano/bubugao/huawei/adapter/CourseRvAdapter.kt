/*
 * Binds goods rows to cards that show a cover, a title with a type icon, a count line and a price.
 * Tapping a card opens the goods detail screen, passing the goods id. The goodsFlag value decides
 * which icon and which count string are used.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowGoods
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.utils.CommonUtils

class CourseRvAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<RowGoods>) : BaseRvAdapter<RowGoods>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: RowGoods, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.iv_course_cover)

        val tvCourseName = holder.getView(R.id.tv_course_name) as TextView
        // Flags "0" and "2" put a tab before the name and pass the same trailing size numbers,
        // while "1" passes different ones. Any other flag sets neither the title nor the count
        // during this bind.
        when (data.goodsFlag) {
            "0" -> {
                CommonUtils.setImageText(context, tvCourseName, "\t" + data.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon,
                        0, 0, 12, 13)
                holder.setText(R.id.tv_learn_count, String.format(context.resources
                        .getString(R.string.buy_count_text, data.purchaseTtl)))
            }
            "1" -> {
                CommonUtils.setImageText(context, tvCourseName, data.goodsName, R.mipmap.ic_video_title_icon2,
                        0, 0, 21, 13)
                holder.setText(R.id.tv_learn_count, String.format(context.resources
                        .getString(R.string.learn_count_text, data.purchaseTtl)))
            }
            "2" -> {
                CommonUtils.setImageText(context, tvCourseName, "\t" + data.goodsName,
                        R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
                holder.setText(R.id.tv_learn_count, String.format(context.resources
                        .getString(R.string.listener_count_text, data.purchaseTtl)))
            }
        }
        // The price string is fetched without arguments and then filled with price2 by
        // String.format. The count strings, by contrast, are filled during the resource lookup
        // itself.
        holder.setText(R.id.tv_course_price, String.format(context.resources
                .getString(R.string.price_text), data.price2))

        holder.itemView.setOnClickListener {
            val intent = Intent(context, GoodsDetailsActivity::class.java)
            intent.putExtra("goods_id", data.goodsId)
            context.startActivity(intent)
        }
    }

}
