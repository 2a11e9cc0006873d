/*
 * Shows one text page chosen by an integer type from the launch intent, and both the toolbar title
 * and the requested content switch on that type. loadData opens a dialog and sends the type to
 * getStationInfo. On success it loads the matching HTML field into the web view, and on failure it
 * toasts the error message. completion closes the dialog. Types other than 5 to 8 fall back to the
 * about-us title and content.
 */
package com.bradano.bubugao.huawei.components.mine.setting

import android.os.Bundle

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataStationInfo
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_agreement.*

import retrofit2.Call
import retrofit2.Response

class AgreementActivity : ToolbarActivity() {

    companion object {
        /**
         * Intent extra key, which callers set to one of the TYPE_ values below.
         */
        const val TYPE_PARAM = "type"
        const val TYPE_SERVICE_PROTOCOL = 5
        const val TYPE_USER_PROTOCOL = 6
        const val TYPE_COPYRIGHT = 7
        const val TYPE_ABOUT = 8
    }

    /**
     * Defaults to the user protocol when the extra is absent. It is set in initParams and read by
     * the title, the request and getContent.
     */
    private var type: Int = TYPE_USER_PROTOCOL

    private val service: RetrofitService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    override fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun getToolBarId(): Int {
        return R.id.tool_bar
    }

    override fun getToolBarTitle(): String {
        return when (type) {
            TYPE_USER_PROTOCOL -> resources.getString(R.string.protocol_text)
            TYPE_COPYRIGHT -> resources.getString(R.string.copyright_text)
            TYPE_ABOUT -> resources.getString(R.string.about_us_text)
            TYPE_SERVICE_PROTOCOL -> getString(R.string.service_protocol_text)
            else -> resources.getString(R.string.about_us_text)
        }
    }

    override fun initParams(bundle: Bundle?) {
        type = intent.getIntExtra(TYPE_PARAM, TYPE_USER_PROTOCOL)
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initViewParams() {
        loadData()
    }

    override fun loadData() {
        onDialogStart()
        // The type is sent as text, so 5 becomes "5", and an unknown type is sent unchanged.
        service.getStationInfo(type.toString())
                .enqueue(object : ServerCallback<DataStationInfo>(this) {
                    override fun success(call: Call<BaseBean<DataStationInfo>>, response: Response<BaseBean<DataStationInfo>>) {
                        // The reply field holds plain HTML in UTF-8, so '%' and '#' are kept as text.
                        wv.loadDataWithBaseURL(null, getContent(response.body()!!.data), "text/html", "UTF-8", null)
                    }

                    override fun fail(call: Call<BaseBean<DataStationInfo>>, t: Throwable) {
                        ToastUtil.showToast(this@AgreementActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * Mirrors the title mapping to pick which reply field holds the page, so type 8 and any
     * unknown type both read aboutUs.
     */
    private fun getContent(info: DataStationInfo): String {
        return when (type) {
            TYPE_USER_PROTOCOL -> info.userContract.cvalue
            TYPE_COPYRIGHT -> info.lincense.cvalue
            TYPE_ABOUT -> info.aboutUs.cvalue
            TYPE_SERVICE_PROTOCOL->info.serviceContract.cvalue
            else -> info.aboutUs.cvalue
        }
    }
}
