/*
 * Binds recommended articles into rows with an icon-prefixed title, a struck-through first price
 * and a cover image loaded through GlideUtils. Each row also shows a second price with a "¥ "
 * prefix, and a tap on the row goes to the item click listener with the position it had when
 * bound.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowArticleDetail
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.ScreenUtils

class GuessYouLikeAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowArticleDetail>) : BaseRvAdapter<RowArticleDetail>(context, layoutId, mDatas) {


    override fun convert(holder: ViewHolder, data: RowArticleDetail, position: Int) {
        val tvContent = holder.getView<TextView>(R.id.tv_guess_title)
        val tvPrice1 = holder.getView<TextView>(R.id.tv_course_market_price)
        // Flags "0" and "2" put a tab before the name and pass 12 and 13 to setImageText. Flag "1"
        // uses no tab and passes 21 and 13. Any other flag value sets no title text.
        when (data.goodsFlag) {
            "0" -> CommonUtils.setImageText(context, tvContent, "\t" + data.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon, 0, 0, 12, 13)
            "1" -> CommonUtils.setImageText(context, tvContent, data.goodsName, R.mipmap.ic_video_title_icon2, 0, 0, 21, 13)
            "2" -> CommonUtils.setImageText(context, tvContent, "\t" + data.goodsName, R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
        }
        tvPrice1.text = data.price1.toString()
        // 加中划线
        tvPrice1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        //加载图片
        GlideUtils.loadImageView(context, data.imgUrl, holder.getView<ImageView>(R.id.iv_guess_image))
        // The second price is joined after "¥ ", so a price2 of 99 reads "¥ 99".
        holder.setText(R.id.tv_course_price,"¥ "+data.price2)
        // The listener captures the position at bind time, and nothing is sent when no item click
        // listener is set.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != onItemClickListener) {
                    onItemClickListener!!.onItemClick(v, position)
                }
            }
        })
    }
    private fun setText(view: TextView) {
        val spannableString = SpannableString("图片")
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_video_title_icon)
        // setBounds 必须要设置，不然不显示
        drawable!!.setBounds(0, 0, ScreenUtils.dp2px(context, 22f), ScreenUtils.dp2px(context, 12f))
        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        spannableString.setSpan(imageSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.append(spannableString)
        view.append("\t\t宝她贝故事会自然拼读学单词")
    }

}
