/*
 * Shopping cart screen. It loads the user's cart from the server into mDatas, which is handed to
 * ShopCarAdapter, and shows the sum of price times quantity over the items marked select. In
 * normal mode the checkout button sends the selected items as a JSON immediate-buy request and
 * opens EditBookOrderActivity with the result. In edit mode the delete button removes the selected
 * goods ids and reloads the cart. Selection changes arrive from the adapter through selectAllState
 * or an "update_shop_car_price" bus event, and each load posts the cart size to other screens over
 * the event bus.
 */
package com.bradano.bubugao.huawei.components.home

import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataCart
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.bean.GoodsMessage
import com.bradano.bubugao.huawei.bean.GoodsNum
import com.bradano.bubugao.huawei.components.category.EditBookOrderActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import okhttp3.RequestBody
import okhttp3.MediaType

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * Registered as the adapter's OnAllSelectListener in initList, so the adapter can drive the
 * select-all icon.
 */
class ShopCarActivity : BaseActivity(), View.OnClickListener, ShopCarAdapter.OnAllSelectListener {

    private lateinit var shopCarAdapter: ShopCarAdapter
    /**
     * Reset to zero and recomputed from scratch on every setTotalPrice call, so it never
     * accumulates across calls.
     */
    private var totalManey = 0.0
    /**
     * Prints at most two decimals and drops trailing zeros, using the HALF_UP mode set in
     * initParams: 3.456 shows as "3.46" and 10.0 as "10".
     */
    private val df = DecimalFormat("#.##")
    /**
     * Rebuilt from the selected items on each delete click, then joined into the comma list sent
     * to delFromCart.
     */
    private var goodsIdLists: MutableList<String> = ArrayList()       //商品id集合
    private var mDatas: MutableList<DataCart> = ArrayList()         //商品购物车数据
    /**
     * Shared by checkout and delete, and cleared at the start of each. Only checkout fills it, and
     * immediateBuy then serializes it.
     */
    private var selectedItems: MutableList<GoodsNum> = ArrayList()  //商品校验集合
    private lateinit var service: RetrofitService
    var isEdit: Boolean = false                  //判断当前是否是编辑状态
    private var isAllSelect: Boolean = false
    /**
     * Holds the value from the last delete click. It is reassigned only while a selected item is
     * found.
     */
    private var seq = "0"
    /**
     * A single instance reused for both posts in updateShopCarNum. Its fields are overwritten
     * between posts, so the second post still carries equal = true.
     */
    private val busEvent = BusEvent()

    /**
     * Called by the adapter when every item, or not every item, is selected. It keeps the flag,
     * the icon and the total in step with the list.
     */
    override fun selectAllState(value: Boolean) {
        isAllSelect = value
        if (value){
            findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_course_tick_selected);
        }else{
            findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_course_tick);
        }
        setTotalPrice();
    }

    /**
     * Checks only selected items and stops at the first one whose activeStatus is not "Y", showing
     * its name in a toast. It returns true when nothing is selected, so the empty case is handled
     * by the caller.
     */
    private fun isSelectItem() : Boolean{
        val size = mDatas.size
        for (n in 0 until size) {
            if (mDatas[n].select) {
                if (mDatas[n].activeStatus != "Y") {
                    ToastUtil.showToast(this, "该" + mDatas[n].goodsName + "商品已下架")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Each branch compares the clicked view with the view found by id, so only the four views
     * registered in initViewParams reach a branch.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ImageView>(R.id.iv_back_icon) -> {
                finish()
            }
            findViewById<TextView>(R.id.tv_account) -> {
                selectedItems.clear()
                if (isSelectItem()) {
                    for (cart in this.mDatas) {
                        if (cart.select) {
                            // One GoodsNum per selected cart row, carrying its seq, goodsId and
                            // amt.
                            selectedItems.add(GoodsNum(cart.seq, cart.goodsId, cart.amt))
                        }
                    }
                    // Reached only when no selected item is off the shelf. An empty selection gets
                    // its own toast here.
                    if (selectedItems.size != 0) {
                        immediateBuy();
                    } else {
                        ToastUtil.showToast(this, "至少选择一件商品")
                    }
                }
            }
            findViewById<TextView>(R.id.tv_delete) -> {       //删除购物车
                goodsIdLists.clear()
                selectedItems.clear()
                for (cart in this.mDatas) {
                    if (cart.select) {
                        goodsIdLists.add(cart.goodsId)
                        // The sequence sent with a delete is the selected item's own seq only when
                        // exactly one item is selected. Once a second one is found it becomes "0"
                        // and stays so. With nothing selected no delete is sent.
                        seq = if (goodsIdLists.size > 1) {
                            "0"
                        } else {
                            cart.seq
                        }
                    }
                }
                // Joins without a trailing comma. For example, ids ["12","34","56"] give
                // "12,34,56", and a single id gives just "12".
                var goodsIds = ""
                var i = 0
                for (goodsId in goodsIdLists) {
                    goodsIds = if (i == (goodsIdLists.size - 1)) {
                        goodsIds + goodsId
                    } else {
                        goodsIds + goodsId + ","
                    }
                    i++
                }
                // Checked after the join, so an empty selection leaves goodsIds as "" and returns
                // before any request is made.
                if (goodsIdLists.isEmpty()) {
                    ToastUtil.showToast(this, "至少选择一件商品")
                    return
                }
                delFromCart(seq, goodsIds)
            }
            findViewById<LinearLayout>(R.id.linear_select_container) -> {
                // isAllSelect is flipped here, and selectAllState from the adapter sets it with
                // the icon.
                when (isAllSelect) {
                    false -> {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_course_tick_selected);
                        shopCarAdapter.setAllSelect(true)
                    }
                    true -> {
                        shopCarAdapter.setAllSelect(false);
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.ic_course_tick);
                    }
                }
                // Flipped after either branch, so the next tap on the container reverses the
                // choice.
                isAllSelect = !isAllSelect
                setTotalPrice();
            }
        }
    }


    /**
     * Sums actPrice parsed as a double times amt as an Int, over selected items only. For example,
     * 9.90×3 plus 5×1 gives 34.7, which shows as "34.7". An actPrice that is not numeric makes
     * parseDouble throw.
     */
    private fun setTotalPrice() {
        totalManey = 0.0
        for (cart in this.mDatas) {
            if (cart.select) {
                totalManey += java.lang.Double.parseDouble(cart.actPrice) * cart.amt.toInt().toDouble()
            }
        }
        findViewById<TextView>(R.id.tv_account_money).text = String.format(getString(R.string.price_text), df.format(totalManey))
    }


    /**
     * Runs on the main thread so it can touch views. Only the price-update target is handled, and
     * every other target is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        when (busEvent.mTarget) {
            "update_shop_car_price" -> {
                setTotalPrice()
            }
            else -> {

            }
        }
    }


    /**
     * Registers for bus events (paired with onDestroy), creates the service that immediateBuy and
     * delFromCart use, and sets the rounding mode for df.
     */
    override fun initParams(savedInstanceState: Bundle?) {
        EventBusManager.getInstance().register(this)
        val retrofit = RetrofitUtils.getInstance()
        service = retrofit!!.create(RetrofitService::class.java)
        df.roundingMode = RoundingMode.HALF_UP
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * The title-right button toggles edit mode. Editing hides the total with INVISIBLE, so its
     * space stays, swaps checkout for delete and relabels the button; tapping again restores the
     * normal layout.
     */
    override fun initViewParams() {
        findViewById<TextView>(R.id.tv_title).text = "购物车"
        findViewById<TextView>(R.id.tv_title_right).run {
            text = "编辑";
            setOnClickListener {
                if (isEdit) {
                    this@ShopCarActivity.findViewById<RelativeLayout>(R.id.rl_total_money_container).visibility = View.VISIBLE;
                    this@ShopCarActivity.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE;
                    this@ShopCarActivity.findViewById<TextView>(R.id.tv_account).visibility = View.VISIBLE;
                    this.text = "编辑";
                    isEdit = false;
                } else {
                    this@ShopCarActivity.findViewById<RelativeLayout>(R.id.rl_total_money_container).visibility = View.INVISIBLE;
                    this@ShopCarActivity.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE;
                    this@ShopCarActivity.findViewById<TextView>(R.id.tv_account).visibility = View.GONE
                    this.text = "完成";
                    isEdit = true;
                }
            }
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_select_container).setOnClickListener(this)
        // The adapter is created before the first load, because the load's success handler calls
        // notifyDataSetChanged on it.
        initList()
        loadData()
    }

    private fun initList() {

        // mDatas is passed here, and loadData refills that same list in place rather than
        // assigning a new one.
        shopCarAdapter = ShopCarAdapter(this, R.layout.item_shop_car_list, mDatas);
        shopCarAdapter.setListener(this);
        findViewById<RecyclerView>(R.id.listShopCar).run {
            layoutManager = LinearLayoutManager(this@ShopCarActivity);
            adapter = this@ShopCarActivity.shopCarAdapter;
        }
    }

    /**
     * Posts the current cart size twice, first under "update_shop_car_num" and then under the
     * goods-detail target, so that other screens can update their cart counts.
     */
    private fun updateShopCarNum() {
        busEvent.mTarget = "update_shop_car_num"
        busEvent.num = mDatas.size
        busEvent.equal = true
        EventBusManager.getInstance().post(busEvent);
        //修改商品详情购物车数量
        busEvent.mTarget = "update_shop_car_num_goodsdetai"
        busEvent.num = mDatas.size
        EventBusManager.getInstance().post(busEvent);

    }

    /**
     * Fetches the cart for the current user with a service created locally. An empty list shows
     * the empty layout and hides the edit button. The total, the bus counts and the adapter are
     * then refreshed, in that order.
     */
    override fun loadData() {
        onDialogStart();
        val retrofit = RetrofitUtils.getInstance()
        val service = retrofit!!.create(RetrofitService::class.java)
        val userId = AppApplication.getUserId();
        service.getCartList(userId!!).enqueue(object : ServerCallback<List<DataCart>>(this) {
            override fun success(call: Call<BaseBean<List<DataCart>>>, response: Response<BaseBean<List<DataCart>>>) {
                mDatas.clear()
                // The old rows are cleared first, so a reload replaces the list rather than
                // appending to it.
                mDatas.addAll(response.body()!!.data)
                if (mDatas.size == 0) {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.VISIBLE;
                    findViewById<TextView>(R.id.tv_title_right).visibility = View.GONE;
                } else {
                    findViewById<View>(R.id.layout_no_layout).visibility = View.GONE;
                    findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE;
                }
                setTotalPrice()
                updateShopCarNum()
                shopCarAdapter.notifyDataSetChanged()
            }

            override fun fail(call: Call<BaseBean<List<DataCart>>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message);
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }


    /**
     * Wraps selectedItems in a GoodsMessage, serializes it with Gson and posts it as a UTF-8 JSON
     * body. On success the returned data is put under "parcelable_datas" for
     * EditBookOrderActivity.
     */
    private fun immediateBuy() {
        val goodsMessage = GoodsMessage("1", "App", selectedItems)
        val json = Gson().toJson(goodsMessage)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        onDialogStart()
        service.immediateBuy(body).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                val bundle = Bundle()
                bundle.putParcelable("parcelable_datas", response.body()!!.data as Parcelable);
                goToActivity(EditBookOrderActivity::class.java, bundle);

            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message);
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * Sends the seq and the comma-joined ids. On success it reloads the cart, which recomputes the
     * total and reposts the counts, then shows a toast; a failure shows the error message instead.
     */
    private fun delFromCart(cartSeq: String, goodsIds: String) {
        onDialogStart();
        service.delFromCart(cartSeq, goodsIds).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                loadData();
                onDialogEnd();
                ToastUtil.showToast(this@ShopCarActivity, "删除成功")
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@ShopCarActivity, t.message);
            }

            override fun completion() {
                onDialogEnd();
            }

        })
    }


    /**
     * Unregisters from the bus that initParams registered with, so the destroyed activity no
     * longer receives events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this);
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_car
    }
}
