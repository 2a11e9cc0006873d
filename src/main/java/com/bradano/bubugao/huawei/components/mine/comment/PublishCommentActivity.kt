/*
 * Lets the user rate an order with stars, write text and attach pictures, then sends it all as one
 * multipart request. Picked image paths are kept in imageList behind a placeholder upload slot at
 * index 0, which the grid adapter shares. The take-photo popup adds to that list and delete
 * buttons remove from it. On success the event bus tells the order lists for the affected tabs and
 * the mine page to reload, and the screen closes.
 */
package com.bradano.bubugao.huawei.components.mine.comment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.CommentImageRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_publish_comment.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * 发表评价：星级、文字和图片，发表后订单离开待评价列表
 */
class PublishCommentActivity : ToolbarActivity(), View.OnClickListener,
    CommentImageRvAdapter.OnUploadButtonClickListener, CommentImageRvAdapter.OnItemDeleteButtonClickListener,
    TakePhotoPopupWindow.OnCallBackImagePathListener {

    /**
     * Code of the order-list tab the order was opened from; after success it chooses which tab
     * reloads.
     */
    private var orderStatus = 0
    private lateinit var bookingNo: String
    // Position 0 is the upload button, so the first entry is never shown as a picture.
    private val imageList = mutableListOf("")
    private lateinit var imageAdapter: CommentImageRvAdapter
    /**
     * Made on the first upload tap and reused afterwards; null until then.
     */
    private var takePhotoPopupWindow: TakePhotoPopupWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_comment
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return "发表评价"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // Without order_status, the waiting-for-comment code 4 is assumed.
        orderStatus = intent.getIntExtra("order_status", OrderStatus.WAIT_TO_COMMENT.code)
        // bookingNo is required; !! throws if the extra is missing.
        bookingNo = intent.getStringExtra("bookingNo")!!
    }

    override fun initViewParams() {
        star_bar.setTouch(true)
        // The rating starts at five stars and can be changed by touch.
        star_bar.setStarMark(5f)
        imageAdapter = CommentImageRvAdapter(this, R.layout.item_publish_comment_image, imageList)
        imageAdapter.uploadListener = this
        imageAdapter.itemDeleteListener = this
        rv_comment_image.layoutManager = GridLayoutManager(this, 3)
        rv_comment_image.adapter = imageAdapter
        tv_publish.setOnClickListener(this)
    }

    override fun onUploadButtonClick(v: View?) {
        if (takePhotoPopupWindow == null) {
            takePhotoPopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
            takePhotoPopupWindow!!.clipType = TakePhotoPopupWindow.CLIP_TYPE_RECTANGLE
            takePhotoPopupWindow!!.mListener = this
        }
        takePhotoPopupWindow!!.showAtLocation(ll_publish_container, Gravity.BOTTOM, 0, 0)
    }

    override fun onSelectImagePath(path: String) {
        // New pictures go after the upload slot, so they sit at index 1 and up.
        imageList.add(path)
        imageAdapter.notifyDataSetChanged()
    }

    override fun onItemDeleteButtonClick(v: View?, position: Int) {
        // position is used directly as an index into imageList, so it counts the upload slot at 0.
        imageList.removeAt(position)
        imageAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // After trim, text made only of whitespace counts as empty.
        val content = et_comment_content.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入评价内容")
            return
        }
        publishComment(content)
    }

    private fun publishComment(content: String) {
        onDialogStart()
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("bookingNo", bookingNo)
        // The star mark is rounded to a whole score, e.g. 3.5 becomes 4 and 4.4 becomes 4.
        builder.addFormDataPart("score", Math.round(star_bar.getStarMark()).toString())
        builder.addFormDataPart("content", content)
        // Starting at 1 skips the upload slot; with imageList ["", a, b] the parts are commentImg1
        // = a and commentImg2 = b.
        for (i in 1 until imageList.size) {
            val file = File(imageList[i])
            builder.addFormDataPart("commentImg$i", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        }
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .publishComment(builder.build().parts()).enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@PublishCommentActivity, "评价成功")
                    // The tab this order was listed on, the all tab and the waiting-for-comment tab reload.
                    val tabs = setOf(OrderStatus.values().first { it.code == orderStatus },
                            OrderStatus.ALL, OrderStatus.WAIT_TO_COMMENT)
                    // setOf drops repeats. An order opened from the waiting-for-comment tab gives
                    // only that tab and ALL, so two reloads are posted, each carrying the tab's
                    // ordinal, which is its tab index. first throws if orderStatus matches no
                    // code.
                    for (tab in tabs) {
                        post("update_order_list", tab.ordinal)
                    }
                    post("update_mine_info", null)
                    // The screen closes only on success; on failure it stays so the comment can be
                    // sent again.
                    finish()
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@PublishCommentActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }

    /**
     * Sends a BusEvent whose mTarget names the event and whose mMsg carries its value, null when
     * there is none.
     */
    private fun post(target: String, msg: Any?) {
        val busEvent = BusEvent()
        busEvent.mTarget = target
        busEvent.mMsg = msg
        EventBusManager.getInstance().post(busEvent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the popup only once it exists; before the first upload tap nothing is
        // forwarded.
        takePhotoPopupWindow?.onActivityResult(requestCode, resultCode, data)
    }
}
