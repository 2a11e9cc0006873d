/*
 * Binds each coupon row with its amount, spending threshold and expiry date, and passes taps on
 * the row to the adapter's onItemClickListener when one is set.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.CouponInfo

class ChooseCouponAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<CouponInfo>) : BaseRvAdapter<CouponInfo>(context, layoutId, mDatas) {
     override fun convert(holder: ViewHolder, data: CouponInfo, position: Int) {
        holder.setText(R.id.tv_price_sign, "¥" + data.couponAmt)
        holder.setText(R.id.tv_coupon_des, "满" + data.couConAmt + "使用")
        holder.setText(R.id.tv_time, "有效期至" + data.dateTo)
        // The position passed on is the one captured when this row was bound, not looked up at tap
        // time.
        holder.getView(R.id.item_container).setOnClickListener { view ->
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(view, position)
            }
        }

    }
}
