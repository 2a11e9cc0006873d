/*
 * Lets the user confirm an order made earlier: it shows the goods, amounts and coupons from a
 * DataImmadiateBuy passed in the bundle, sends the user to other screens to pick a receiver and a
 * coupon, and then submits. The chosen receiver and coupon are kept in plain fields that
 * setAddress and onActivityResult fill and that showAddress and showTotal render. initParams has
 * to run before initViewParams, because the views read orderData and the prefilled address. After
 * a successful submit it opens the pay screen with the reply's paymentSn and grandTtl and
 * finishes.
 */
package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.ChooseProductsAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.CouponInfo
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.bean.GoodsInfo
import com.bradano.bubugao.huawei.components.order.ChooseCouponActivity
import com.bradano.bubugao.huawei.components.order.PayOrderActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_edit_book_order.*
import retrofit2.Call
import retrofit2.Response
import java.math.BigDecimal

/**
 * 确认订单：收货地址、商品、优惠券、合计，提交后去支付
 */
class EditBookOrderActivity : ToolbarActivity(), View.OnClickListener {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the address reply apart from the coupon
         * reply.
         */
        private const val REQUEST_ADDRESS = 200
        private const val REQUEST_COUPON = 201
    }

    /**
     * Set once in initParams; every later step reads it, so any read before then throws.
     */
    private lateinit var orderData: DataImmadiateBuy
    /**
     * A copy of orderData.goodsInfo that backs the adapter and the shipping check at submit.
     */
    private val goodsList = mutableListOf<GoodsInfo>()
    private lateinit var productsAdapter: ChooseProductsAdapter
    /**
     * Receiver fields; an empty cname means no address has been chosen.
     */
    private var cname = ""
    private var cmobile = ""
    private var province = ""
    private var city = ""
    private var district = ""
    private var daddr = ""
    /**
     * Empty until a coupon is chosen; it is sent with the order as it stands.
     */
    private var couponSeq = ""
    /**
     * The coupon amount as decimal text; "0" means no coupon, so showTotal subtracts nothing.
     */
    private var couponPrice = "0"

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_book_order
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "确认订单"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Both the bundle and the parcel must be present; if either is missing, this line throws.
        orderData = bundle!!.getParcelable<DataImmadiateBuy>("parcelable_datas")!!
        goodsList.addAll(orderData.goodsInfo)
        // The default address, when the user has one, is filled in beforehand.
        val address = orderData.address
        if (address != null) {
            // Prefilling from the order's address lets showAddress in initViewParams display it at
            // once.
            setAddress(address.cname, address.cmobile, address.province, address.city, address.district, address.daddr)
        }
    }

    override fun initViewParams() {
        productsAdapter = ChooseProductsAdapter(this, R.layout.item_choose_products, goodsList)
        rv_products.layoutManager = LinearLayoutManager(this)
        rv_products.isNestedScrollingEnabled = false
        rv_products.adapter = productsAdapter
        rl_address_container.setOnClickListener(this)
        rl_coupon_container.setOnClickListener(this)
        tv_submit_order.setOnClickListener(this)
        tv_goods_total.text = String.format(getString(R.string.price_text), orderData.goodsTtl)
        tv_freight.text = String.format(getString(R.string.price_text), orderData.freight)
        // With coupons available this shows their count until one is chosen; onActivityResult then
        // replaces it with the amount.
        tv_coupon.text = if (orderData.couponInfo.isEmpty()) "暂无可用优惠券" else orderData.couponInfo.size.toString() + "张可用"
        showAddress()
        showTotal()
    }

    /**
     * Only stores the values; callers call showAddress afterwards to update the views.
     */
    private fun setAddress(name: String, mobile: String, pv: String, ct: String, dt: String, detail: String) {
        cname = name
        cmobile = mobile
        province = pv
        city = ct
        district = dt
        daddr = detail
    }

    private fun showAddress() {
        // An empty name counts as no address, whatever the other fields hold.
        if (TextUtils.isEmpty(cname)) {
            tv_no_address.visibility = View.VISIBLE
            ll_address_info.visibility = View.GONE
        } else {
            tv_no_address.visibility = View.GONE
            ll_address_info.visibility = View.VISIBLE
            tv_receiver_name.text = cname
            tv_receiver_phone.text = cmobile
            // The parts are joined with no separator, so province, city, district and detail read
            // as one string.
            tv_receiver_address.text = province + city + district + daddr
        }
    }

    /**
     * 合计 = 订单总额 - 优惠券金额，不小于 0
     */
    private fun showTotal() {
        // Example: grandTtl "50.00" and couponPrice "60" give -10, which is clamped to 0 and shown
        // as 0.00; a grandTtl or couponPrice that is not a number makes BigDecimal throw here.
        val total = BigDecimal(orderData.grandTtl).subtract(BigDecimal(couponPrice)).max(BigDecimal.ZERO)
        tv_total_price.text = String.format(getString(R.string.price_text), total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
        // couponPrice is shown as received, without rounding, behind a minus sign.
        tv_coupon_price.text = "-" + String.format(getString(R.string.price_text), couponPrice)
    }

    override fun onClick(v: View?) {
        when (v) {
            rl_address_container -> {
                val intent = Intent(this, AddReceiveAddressActivity::class.java)
                // Passes can_clickitem as true; the reply comes back to onActivityResult under
                // REQUEST_ADDRESS.
                intent.putExtra("can_clickitem", true)
                startActivityForResult(intent, REQUEST_ADDRESS)
            }
            rl_coupon_container -> {
                val bundle = Bundle()
                // The coupons are copied into an ArrayList because putParcelableArrayList takes
                // one, and grandTtl goes along with them.
                bundle.putParcelableArrayList("parcelable_datas", ArrayList<CouponInfo>(orderData.couponInfo))
                bundle.putString("order_price", orderData.grandTtl)
                goToActivityForResult(REQUEST_COUPON, ChooseCouponActivity::class.java, bundle)
            }
            tv_submit_order -> {
                // Books (goodsFlag "0") are shipped, so they need a receiver; courses don't.
                if (TextUtils.isEmpty(cname) && goodsList.any { it.goodsFlag == "0" }) {
                    ToastUtil.showToast(this, "请选择收货地址")
                    return
                }
                // This is reached with an empty receiver only when no goods has goodsFlag "0"; the
                // empty fields are then sent as they are.
                submitOrder()
            }
        }
    }

    private fun submitOrder() {
        onDialogStart()
        // A new service is built for each submit, and bookingNo links this submit to the order
        // already made.
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .submitOrder(orderData.bookingNo, cname, cmobile, province, city, district, daddr, couponSeq)
            .enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
                override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                    // paymentSn and grandTtl are read from this reply, not from orderData.
                    val order = response.body()!!.data
                    val intent = Intent(this@EditBookOrderActivity, PayOrderActivity::class.java)
                    intent.putExtra("paymentSn", order.paymentSn)
                    intent.putExtra("grandTtl", order.grandTtl)
                    // A gift order goes on to the gift screen once it is paid.
                    if (!TextUtils.isEmpty(order.giftPrimeId)) {
                        intent.putExtra("gift.prime.id", order.giftPrimeId)
                    }
                    startActivity(intent)
                    // Finishing takes this screen off the back stack, so going back from payment
                    // does not return to an order already submitted.
                    finish()
                }

                override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                    // The screen stays open with the chosen address and coupon kept, so the user
                    // can submit again.
                    ToastUtil.showToast(this@EditBookOrderActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty reply leaves the current address and coupon untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_ADDRESS -> {
                // Missing extras become empty strings, so a reply with no user_name leaves the
                // address shown as missing.
                setAddress(data.getStringExtra("user_name") ?: "", data.getStringExtra("mobile_phone") ?: "",
                        data.getStringExtra("province") ?: "", data.getStringExtra("city") ?: "",
                        data.getStringExtra("district") ?: "", data.getStringExtra("daddr") ?: "")
                showAddress()
            }
            REQUEST_COUPON -> {
                couponSeq = data.getStringExtra("coupon_seq") ?: ""
                // A missing coupon_price falls back to "0", so the total is worked out again with
                // no discount.
                couponPrice = data.getStringExtra("coupon_price") ?: "0"
                tv_coupon.text = "-" + String.format(getString(R.string.price_text), couponPrice)
                showTotal()
            }
        }
    }
}
