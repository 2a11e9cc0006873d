/*
 * Shows the coupons passed in by the caller as a list and returns the one the user taps, but only
 * if the order total meets that coupon's threshold. initParams reads the coupon list and the order
 * total from the bundle before initViewParams builds the list from them, so the lateinit list is
 * filled before the adapter uses it. A valid tap sends the coupon amount and sequence back with
 * RESULT_OK and closes the screen, while a tap that fails the check only shows a toast.
 */
package com.bradano.bubugao.huawei.components.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.adapter.ChooseCouponAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.bean.CouponInfo
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_choose_coupon.*

class ChooseCouponActivity : BaseActivity(), View.OnClickListener, BaseRvAdapter.OnItemClickListener {
    private lateinit var chooseCouponAdapter: ChooseCouponAdapter
    private lateinit var mData: MutableList<CouponInfo>
    private var grandTtl: String = ""
    override fun getLayoutId(): Int = R.layout.activity_choose_coupon

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        tv_title.text = "选择优惠券"
        iv_back_icon.setOnClickListener(this)
        // Both reads require a non-null bundle holding the list under this key and the total under
        // order_price.
        mData = bundle!!.getParcelableArrayList("parcelable_datas")
        grandTtl= bundle!!.getString("order_price")
    }

    override fun initViewParams() {
        initList()
    }

    private fun initList() {
        chooseCouponAdapter = ChooseCouponAdapter(this, R.layout.item_choose_coupon, mData)
        chooseCouponAdapter.setOnItemClickListener(this)
        list_choose_coupon.layoutManager = LinearLayoutManager(this)
        list_choose_coupon.adapter = chooseCouponAdapter
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon -> finish()
            else -> {
            }
        }
    }


    override fun onItemClick(itemView: View, position: Int) {
        var grandTtl : Double= grandTtl.toDouble()
        if (grandTtl >= mData?.get(position)!!.couConAmt.toDouble()) {
            var intent = Intent()
            intent.putExtra("coupon_price", mData?.get(position)!!.couponAmt)
            intent.putExtra("coupon_seq", mData?.get(position)!!.seq)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            ToastUtil.showToast(this@ChooseCouponActivity, "您的订单总额不符合条件")
        }
    }

    override fun onItemChildClick(childView: View, position: Int) {

    }
}
