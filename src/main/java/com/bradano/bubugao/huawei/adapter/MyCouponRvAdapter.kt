/*
 * Binds coupon cards that show the amount, plus a minimum-spend hint and an expiry date formatted
 * from string resources. Each card has an action button whose label and behaviour come from the
 * adapter-wide couponGrp value rather than from the coupon itself. Clicks go to an optional
 * listener: group 0 claims the coupon, group 1 uses it, and other groups dispatch nothing.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.CouponInfo

class MyCouponRvAdapter(context: Context,
                        /*0 领取  1 使用  2 已过期  其他 已使用*/
                        var couponGrp: Int, @LayoutRes resource: Int,
                        datas: MutableList<CouponInfo>
) : BaseRvAdapter<CouponInfo>(context, resource, datas) {

    /**
     * Optional callback; while it is null, button clicks are ignored.
     */
    var listener: OnClickCouponListener? = null

    override fun convert(holder: ViewHolder, data: CouponInfo, position: Int) {
        holder.setText(R.id.tv_voucher_price, data.couponAmt)

        holder.setText(R.id.tv_voucher_hint, String.format(context.resources.getString(R.string.voucher_money_hint), data.couConAmt))

        holder.setText(R.id.tv_voucher_date, String.format(context.resources.getString(R.string.voucher_date_hint), data.dateTo))

        val tvUse = holder.getView(R.id.tv_use_voucher) as TextView

        when (couponGrp) {
            0 -> {
                tvUse.text = "领取"
                tvUse.isClickable = true
            }
            1 -> {
                tvUse.text = "使用"
                tvUse.isClickable = true
            }
            2 -> {
                tvUse.text = "已过期"
                tvUse.isClickable = false
            }
            else -> {
                tvUse.text = "已使用"
                tvUse.isClickable = false
            }

        }

        tvUse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // couponGrp is read when the click happens, not at bind time, so changing it after
                // binding changes what visible buttons do. The position passed is the one captured
                // at bind time.
                when (couponGrp) {
                    0 -> listener?.getCouponClick(position, data.seq)
                    1 -> listener?.useCoupon(position, data.seq)
                }
            }
        })

    }

    interface OnClickCouponListener {
        fun getCouponClick(position: Int, couponId: String)//领取

        fun useCoupon(position: Int, couponId: String) //使用
    }
}
