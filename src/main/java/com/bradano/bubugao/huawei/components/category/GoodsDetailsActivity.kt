/*
 * Loads one goods record by the id passed in "goods_id", fills the page from it and runs the cart,
 * buy, gift and comment actions. initParams reads the extras and builds the service before
 * initViewParams attaches the three adapters to the shared lists and starts the fetch. bindData
 * then refills those lists in place and notifies the adapters. Every cart, buy or gift tap passes
 * through checkLogin first. The cart badge is set by setShopCarNum from three sources: the details
 * reply, the add-to-cart reply and a bus event. Playback in vv_media starts from the optional
 * extra or a catalog tap and is stopped in onDestroy, where the bus registration also ends.
 */
package com.bradano.bubugao.huawei.components.category

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.ActivitysListsAdapter
import com.bradano.bubugao.huawei.adapter.ActivitysSignAdapter
import com.bradano.bubugao.huawei.adapter.CataLogListAdapter
import com.bradano.bubugao.huawei.adapter.GoodsDetailsInfoAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.Catalog
import com.bradano.bubugao.huawei.bean.DataGoodsDetails
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.bean.Detail
import com.bradano.bubugao.huawei.bean.GoodsMessage
import com.bradano.bubugao.huawei.bean.GoodsNum
import com.bradano.bubugao.huawei.bean.LabelGoodsDetails
import com.bradano.bubugao.huawei.components.course.BoughtGiftActivity
import com.bradano.bubugao.huawei.components.home.ShopCarActivity
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_goods_details.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * 商品详情: goods or course, with labels, info rows and, for a course, its catalog. An optional
 * "mdeio_url" extra is played at once.
 */
class GoodsDetailsActivity : ToolbarActivity(), View.OnClickListener, CataLogListAdapter.OnClickMediaListener {

    override fun getLayoutId(): Int = R.layout.activity_goods_details

    override fun getToolBarId(): Int = R.id.title_bar

    override fun getToolBarTitle(): String = getString(R.string.goods_details_text)

    /**
     * Created in initParams, which runs before initViewParams fires the first request, so every
     * call below can use it.
     */
    private lateinit var service: RetrofitService
    /**
     * Falls back to an empty string when the extra is absent, so the requests below always get a
     * non-null id.
     */
    private var goodsId = ""
    /**
     * URL of the media being played; null when no extra was given, and replaced by onClickMedia on
     * each catalog tap.
     */
    private var mediaUrl: String? = null
    /**
     * Null until the first successful reply; the gift button checks it before serializing it.
     */
    private var goodsDetails: DataGoodsDetails? = null
    /**
     * These lists are the adapters' backing lists; they are cleared and refilled in place and
     * never reassigned, so each adapter keeps the same reference.
     */
    private var labelDatas = mutableListOf<LabelGoodsDetails>()
    private var infoDatas = mutableListOf<Detail>()
    private var catalogDatas = mutableListOf<Catalog>()
    private lateinit var signAdapter: ActivitysSignAdapter
    private lateinit var infoAdapter: GoodsDetailsInfoAdapter
    private lateinit var catalogAdapter: ActivitysListsAdapter

    override fun initParams(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // cart-count updates.
        EventBusManager.getInstance().register(this)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        goodsId = intent.getStringExtra("goods_id") ?: ""
        mediaUrl = intent.getStringExtra("mdeio_url")
    }

    override fun initViewParams() {
        tv_comment_num.setOnClickListener(this)
        fl_shop_car.setOnClickListener(this)
        tv_add_shop_car.setOnClickListener(this)
        tv_buy_now.setOnClickListener(this)
        tv_send_gift.setOnClickListener(this)
        // Assigning flags replaces all of them, so ANTI_ALIAS_FLAG is set again alongside the
        // strike-through used for the market price.
        tv_market_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        signAdapter = ActivitysSignAdapter(this, R.layout.item_activitys_sign, labelDatas)
        // The labels scroll as one horizontal row.
        listSign.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        listSign.adapter = signAdapter
        infoAdapter = GoodsDetailsInfoAdapter(this, R.layout.item_goods_details_info, infoDatas)
        listGoodsInfo.layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off here and for the catalog list, so neither list takes part
        // in nested scrolling with its parent.
        listGoodsInfo.isNestedScrollingEnabled = false
        listGoodsInfo.adapter = infoAdapter
        // The activity is passed as the OnClickMediaListener, so a tap on a catalog section comes
        // back to onClickMedia.
        catalogAdapter = ActivitysListsAdapter(this, R.layout.item_activitys_lists, catalogDatas, this)
        listCatalog.layoutManager = LinearLayoutManager(this)
        listCatalog.isNestedScrollingEnabled = false
        listCatalog.adapter = catalogAdapter

        // Called last because bindData notifies the adapters created above.
        getGoodsDetails()
    }

    private fun getGoodsDetails() {
        // onDialogStart is paired with onDialogEnd in completion, which runs after both success
        // and fail.
        onDialogStart()
        service.getGoodsDetails(goodsId).enqueue(object : ServerCallback<DataGoodsDetails>(this) {
            override fun success(call: Call<BaseBean<DataGoodsDetails>>, response: Response<BaseBean<DataGoodsDetails>>) {
                // The payload goes to bindData, which fills every view and list on this page.
                bindData(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataGoodsDetails>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun bindData(data: DataGoodsDetails) {
        goodsDetails = data
        GlideUtils.loadImageView(this, data.goodsImgUrl, iv_goods_cover)
        tv_goods_name.text = data.goodsName
        // The price is formatted to two decimals first, for example 12.5 becomes "12.50", and then
        // put into the price_text template; price1 goes into the template unformatted.
        tv_goods_price.text = String.format(getString(R.string.price_text), String.format("%.2f", data.price))
        tv_market_price.text = String.format(getString(R.string.price_text), data.price1)
        // 0:商品 1:课程 2:声音, as in the goods lists.
        tv_buy_count.text = getString(when (data.goodsFlag) {
            "1" -> R.string.learn_count_text
            "2" -> R.string.listener_count_text
            else -> R.string.buy_count_text
        }, data.purchaseTtl)
        // The comment count is put into its template, and the same view opens the comment list
        // when tapped.
        tv_comment_num.text = getString(R.string.goods_comment_num_text, data.commentTtl)
        // cartNum arrives as a string, so an empty or non-numeric value becomes 0, which hides the
        // badge.
        setShopCarNum(data.cartNum.toIntOrNull() ?: 0)

        // Labels and info rows are replaced wholesale on each bind, and then their adapters are
        // notified.
        labelDatas.clear()
        labelDatas.addAll(data.labels)
        signAdapter.notifyDataSetChanged()
        infoDatas.clear()
        infoDatas.addAll(data.details)
        infoAdapter.notifyDataSetChanged()

        // Only a course has a catalog and can be bought as a gift.
        val isCourse = data.goodsFlag != "0"
        // Any goodsFlag other than "0" counts here, so "2" shows the catalog and the gift button
        // just as "1" does.
        linear_catalog.visibility = if (isCourse) View.VISIBLE else View.GONE
        tv_send_gift.visibility = if (isCourse) View.VISIBLE else View.GONE
        // The catalog is filled even when its section is hidden, because the goods flag decides
        // visibility and not whether data exists.
        catalogDatas.clear()
        catalogDatas.addAll(data.catalog)
        if (!TextUtils.isEmpty(mediaUrl)) {
            // Only child sections whose mediaUrl equals the extra are flagged as playing, and all
            // the others are cleared; a catalog with a null child list is skipped.
            catalogDatas.forEach { catalog -> catalog.child?.forEach { it.isPlayingMeda = it.mediaUrl == mediaUrl } }
            // mediaUrl was checked as non-empty just above.
            playMedia(mediaUrl!!)
        }
        // Notified after the playing flags are set, so the rows are drawn with them.
        catalogAdapter.notifyDataSetChanged()
    }

    private fun playMedia(url: String) {
        // The cover image gives way to the video view; nothing in this class shows the cover
        // again.
        iv_goods_cover.visibility = View.GONE
        vv_media.visibility = View.VISIBLE
        vv_media.setVideoURI(Uri.parse(url))
        vv_media.start()
    }

    private fun setShopCarNum(num: Int) {
        // The badge text is always set, but it is visible only for counts above zero.
        tv_shop_car_num.text = num.toString()
        tv_shop_car_num.visibility = if (num > 0) View.VISIBLE else View.GONE
    }

    override fun onClickMedia(media: Catalog) {
        // An empty mediaUrl marks a section that is not bought yet.
        if (TextUtils.isEmpty(media.mediaUrl)) {
            ToastUtil.showToast(this, "该视频收费，请先购买")
            return
        }
        // The chosen URL is remembered and the catalog is redrawn before playback starts.
        mediaUrl = media.mediaUrl
        catalogAdapter.notifyDataSetChanged()
        playMedia(media.mediaUrl)
    }

    override fun onClick(v: View?) {
        // Branches compare the clicked view by identity against the synthetic view references.
        when (v) {
            tv_comment_num -> {
                val intent = Intent(this, GoodsCommentActivity::class.java)
                intent.putExtra("goods_id", goodsId)
                startActivity(intent)
            }
            // The cart, add, buy and gift actions run only when checkLogin returns true; otherwise
            // checkLogin has already opened the login screen.
            fl_shop_car -> if (checkLogin()) goToActivity(ShopCarActivity::class.java)
            tv_add_shop_car -> if (checkLogin()) addShopCar()
            tv_buy_now -> if (checkLogin()) immediateBuy()
            // Before the details reply arrives, goodsDetails is null and a gift tap does nothing.
            tv_send_gift -> if (checkLogin() && goodsDetails != null) {
                val intent = Intent(this, BoughtGiftActivity::class.java)
                // The whole details object travels as a Gson JSON string under the gift screen's
                // own extra key.
                intent.putExtra(BoughtGiftActivity.EXTRA_DATA, Gson().toJson(goodsDetails))
                startActivity(intent)
            }
        }
    }

    /**
     * Buying and the cart need a user: logged out, the login screen opens instead.
     */
    private fun checkLogin(): Boolean {
        if (!LoginUtil.isLogin(this)) {
            goToActivity(LoginActivity::class.java)
            return false
        }
        return true
    }

    private fun addShopCar() {
        onDialogStart()
        // Each tap adds a quantity of "1" for this goods id.
        service.addShopCar(goodsId, "1").enqueue(object : ServerCallback<String>(this) {
            override fun success(call: Call<BaseBean<String>>, response: Response<BaseBean<String>>) {
                // The reply is the number of rows now in the cart.
                setShopCarNum(response.body()!!.data.toIntOrNull() ?: 0)
                ToastUtil.showToast(this@GoodsDetailsActivity, "已加入购物车")
            }

            override fun fail(call: Call<BaseBean<String>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    // 立即购买当前商品，成功后跳转到订单确认页
    private fun immediateBuy() {
        // The order holds exactly one GoodsNum for this goods id with quantity "1"; the other
        // fields are fixed literals.
        val goodsMessage = GoodsMessage("0", "App", mutableListOf(GoodsNum("0", goodsId, "1")))
        // The order is sent as a raw JSON body with a UTF-8 JSON media type instead of form
        // fields.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(goodsMessage))
        onDialogStart()
        service.immediateBuy(body).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                val mBundle = Bundle()
                // The reply object is handed to EditBookOrderActivity as a Parcelable under
                // "parcelable_datas".
                mBundle.putParcelable("parcelable_datas", response.body()!!.data)
                goToActivity(EditBookOrderActivity::class.java, mBundle)
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@GoodsDetailsActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * MAIN thread mode lets setShopCarNum touch views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Only events with this exact target string update the badge; all others are ignored.
        if (busEvent.mTarget == "update_shop_car_num_goodsdetai") {
            setShopCarNum(busEvent.num)
        }
    }

    override fun onDestroy() {
        EventBusManager.getInstance().unregister(this)
        // Playback is stopped before super.onDestroy so the video view is released while this
        // activity still exists.
        vv_media.stopPlayback()
        super.onDestroy()
    }
}
