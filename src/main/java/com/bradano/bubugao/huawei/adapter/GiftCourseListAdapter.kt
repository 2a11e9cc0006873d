/*
 * Binds one gift box course row per item: cover, course name, total count, a remaining-count label
 * split over three views, and a click that opens the gift detail screen.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowMyGiftCourse
import com.bradano.bubugao.huawei.components.course.GiftDetailActivity

class GiftCourseListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowMyGiftCourse>) : BaseRvAdapter<RowMyGiftCourse>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: RowMyGiftCourse, position: Int) {
        //商品图像
        holder.setImageRes(context,data.imgUrl,R.id.ivProductImage)
        //课程名
        holder.setText(R.id.tvCourseName,data.goodsName)
        //获取礼盒的总分数
        holder.setText(R.id.tvCourseCount,"共 ${data.giftNum} 份")
        //礼盒还剩余的份数
        if (Integer.parseInt(data.residueNum)>0){//大于0则显示
            // residueNum is parsed as an int, and text that is not a number throws; for "3" the
            // views read 剩 3 份, while zero or below shows 已领完.
            holder.setText(R.id.tvGiftLeft1,"剩 ")
            holder.setText(R.id.tvGiftLeft2,data.residueNum)
            holder.setText(R.id.tvGiftLeft3," 份")
            (holder.getView(R.id.tvGiftLeft2) as TextView).setTextColor(Color.parseColor("#FF5A00"))
        }else{//等于0显示 已领完
            holder.setText(R.id.tvGiftLeft1,"已")
            holder.setText(R.id.tvGiftLeft2,"领")
            holder.setText(R.id.tvGiftLeft3,"完")
            // Color is set in both branches so a rebound row never keeps the previous item's
            // color.
            val tvGiftLeft2 = holder.getView(R.id.tvGiftLeft2) as TextView
            tvGiftLeft2.setTextColor(Color.parseColor("#999999"))
        }
        holder.getView(R.id.item_container).setOnClickListener {
            val intent = Intent(context, GiftDetailActivity::class.java)
            // The detail screen gets giftPrimeId under the key "gift.prime.id", and must read it
            // back with that same key.
            intent.putExtra("gift.prime.id",data.giftPrimeId)
            context.startActivity(intent)
        }
    }
}
