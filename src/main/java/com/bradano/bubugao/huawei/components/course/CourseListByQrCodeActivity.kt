/*
 * Shows the course catalog returned for a scanned QR code string, and lets the user either buy the
 * course or open a video that has a URL. initParams reads the "url_by_code" extra and starts the
 * lookup. On success, bindData stores the goods ID and initList builds the RecyclerView from the
 * catalog. The buy button sends a one-item JSON purchase request built from that stored ID and
 * passes the result to EditBookOrderActivity. Each request shows the progress dialog before it is
 * enqueued and closes it in completion.
 */
package com.bradano.bubugao.huawei.components.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CourseListByQrCodeAdapter
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.Catalog
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.bean.GoodsMessage
import com.bradano.bubugao.huawei.bean.GoodsNum
import com.bradano.bubugao.huawei.bean.QRCodeGoodData
import com.bradano.bubugao.huawei.components.category.EditBookOrderActivity
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * 根据二维码扫描得到的数据展示课程列表
 */
class CourseListByQrCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Matches the clicked view against views looked up by ID. Back closes the screen; buy starts a
     * purchase with flag "0" and quantity "1".
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.iv_back_icon) -> {
                finish()
            }
            findViewById<TextView>(R.id.tv_immedate_buy) -> {
                // goodsId is whatever bindData last stored, and stays the empty string until the
                // catalog request succeeds.
                immediateBuy("0", goodsId, "1")
            }
        }
    }

    private lateinit var courseByCodeAdapter: CourseListByQrCodeAdapter
    private lateinit var service: RetrofitService
    private lateinit var url: String
    private var goodsId: String = "" //商品ID

    /**
     * Reused by every purchase, which clears and refills it so the request carries exactly one
     * item.
     */
    private val selectedItems = mutableListOf<GoodsNum>() //选中的条目

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "课程"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list_by_qrcode
    }

    override fun initParams(bundle: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        url = intent.getStringExtra("url_by_code")
        // The extra string is sent as the verify code of the QR lookup, together with the current
        // user ID.
        getCourseListByCode(url)
    }

    override fun initViewParams() {
        findViewById<ImageView>(R.id.iv_back_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_immedate_buy).setOnClickListener(this)

    }


    /**
     * 根据二维码获取视频列表
     */
    private fun getCourseListByCode(verifyCode:String) {
        onDialogStart()
        service.getCourseDetailsByQrCode(AppApplication.userId, verifyCode)
                .enqueue(object : ServerCallback<QRCodeGoodData>(this) {
                    override fun success(call: Call<BaseBean<QRCodeGoodData>>, response: Response<BaseBean<QRCodeGoodData>>) {
                        bindData(response.body()!!.data)
                    }

                    override fun fail(call: Call<BaseBean<QRCodeGoodData>>, t: Throwable) {
                        ToastUtil.showToast(this@CourseListByQrCodeActivity, t.message)
                    }


                    // Closes the progress dialog opened just before this request was enqueued.
                    override fun completion() {
                        onDialogEnd()
                    }

                })
    }

    // 立即购买当前课程，成功后跳转到订单确认页
    private fun immediateBuy(buyFlag: String, goodsId: String, buyNum: String) {
        // Clearing first keeps items from earlier taps out of the new request.
        selectedItems.clear()
        selectedItems.add(GoodsNum(buyFlag, goodsId, buyNum))
        // The single-item list is wrapped in a GoodsMessage, serialized by Gson, and sent as a
        // UTF-8 JSON request body.
        val goodsMessage = GoodsMessage("0", "App", selectedItems)
        val gson = Gson()
        val toJson = gson.toJson(goodsMessage)


        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson)
        onDialogStart()
        service.immediateBuy(body).enqueue(object : ServerCallback<DataImmadiateBuy>(this) {
            override fun success(call: Call<BaseBean<DataImmadiateBuy>>, response: Response<BaseBean<DataImmadiateBuy>>) {
                val mBundle = Bundle()
                // The order page receives the purchase result as a Parcelable under
                // "parcelable_datas".
                mBundle.putParcelable("parcelable_datas", response.body()!!.data)
                goToActivity(EditBookOrderActivity::class.java, mBundle)
            }

            override fun fail(call: Call<BaseBean<DataImmadiateBuy>>, t: Throwable) {
                ToastUtil.showToast(this@CourseListByQrCodeActivity, t.message)

            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }


    /**
     * 绑定数据
     */
    private fun bindData(data: QRCodeGoodData) {
        goodsId = data.goodsId
        // The cast list is the same object that the adapter displays and that the item click
        // handler indexes, so positions in the two line up.
        initList(data.goodsId, data.catalog as MutableList<Catalog>)
    }

    /**
     * 初始化列表
     */
    private fun initList(goodsId: String, data: MutableList<Catalog>) {
        // Each call builds a fresh adapter and listener over the given list, replacing any earlier
        // one on the RecyclerView.
        courseByCodeAdapter = CourseListByQrCodeAdapter(this@CourseListByQrCodeActivity, R.layout.item_course_list_by_code, data)
        findViewById<RecyclerView>(R.id.listCourseByCode).adapter = courseByCodeAdapter
        findViewById<RecyclerView>(R.id.listCourseByCode).layoutManager = LinearLayoutManager(this@CourseListByQrCodeActivity)
        courseByCodeAdapter.mListener = object : CourseListByQrCodeAdapter.OnClickItemListener {
            override fun onItemClick(position: Int, childPosition: Int) {
                // TextUtils.isEmpty is true for both null and "", so a child with no media URL
                // only shows the paid-video toast. Otherwise the details screen opens with the
                // goods ID and the URL under "mdeio_url".
                if (TextUtils.isEmpty(data[position].child!![childPosition].mediaUrl)){
                    ToastUtil.showToast(this@CourseListByQrCodeActivity, "该视频收费，请先购买")
                }else{
                    var intent = Intent(this@CourseListByQrCodeActivity, GoodsDetailsActivity::class.java)
                    intent.putExtra("goods_id", goodsId)
                    intent.putExtra("mdeio_url", data[position].child!![childPosition].mediaUrl)
                    startActivity(intent)
                }


            }
        }
    }
}
