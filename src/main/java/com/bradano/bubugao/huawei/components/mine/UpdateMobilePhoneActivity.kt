/*
 * Lets the user either change the account's phone number or bind a phone number, depending on the
 * "type" extra (TYPE_MODIFY by default, or TYPE_BIND). The user first requests a verification code
 * through getCode, then submits the number and code through updateMobile. Both steps validate the
 * number first and keep a loading dialog open until the server callback ends. In bind mode the
 * screen posts an event to close the login screen when it starts, and both success and back lead
 * to MainActivity with CLEAR_TOP. In modify mode a successful update returns RESULT_OK to the
 * caller and finishes.
 */
package com.bradano.bubugao.huawei.components.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.RegexUtils
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_verify_mobile.*

import retrofit2.Call
import retrofit2.Response

class UpdateMobilePhoneActivity: ToolbarActivity(), View.OnClickListener {

    companion object {
        const val TYPE_MODIFY = 0
        const val TYPE_BIND = 1
    }

    private lateinit var service: RetrofitService
    /**
     * Title and button texts treat any value other than TYPE_MODIFY as bind mode, while the event
     * and navigation branches run only for exactly TYPE_BIND.
     */
    private var type = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_mobile
    }

    override fun getToolBarId(): Int {
        return R.id.layout_toolbar
    }

    override fun getToolBarTitle(): String {
        return if (type == TYPE_MODIFY) "修改手机" else "绑定登录"
    }

    override fun initViewParams() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        layout_toolbar.findViewById<TextView>(R.id.tv_title).text = if (type == TYPE_MODIFY) "修改手机" else "绑定登录"
        layout_toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initParams(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", TYPE_MODIFY)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        btn_verify_mobile.text = if (type == TYPE_MODIFY) "修改手机" else "绑定手机"
        tv_get_code.setOnClickListener(this)
        btn_verify_mobile.setOnClickListener(this)
        // Posts event_close_login_activity on the event bus so a subscriber for that target can
        // close the login screen.
        if (type == TYPE_BIND) {
            val busEvent = BusEvent()
            busEvent.mTarget = "event_close_login_activity"
            EventBusManager.getInstance().post(busEvent)
        }
    }

    override fun back() {
        super.back()
        if (type == TYPE_BIND) {
            // After the base back handling, bind mode starts MainActivity with CLEAR_TOP, which
            // removes the activities above an existing MainActivity instance.
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    override fun onClick(v: View?) {
        when(v) {
            tv_get_code -> {
                // A code is requested only when the trimmed number passes
                // RegexUtils.isMobileExact; otherwise only a toast is shown and nothing is sent.
                if (!RegexUtils.isMobileExact(et_mobile.text.trim())) {
                    ToastUtil.showToast(this, "请输入正确的手机号码")
                } else {
                    getCode()
                }
            }
            btn_verify_mobile -> {
                if (checkInput()) {
                    updateMobile()
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode() {
        onDialogStart()
        service.getCode(et_mobile.text.toString().trim(),
                "4",
                "6").enqueue(object: ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // The countdown on tv_get_code starts only after the server reports success, so a
                // failed request does not lock the button into a countdown.
                CommonUtils.setCountdorw(tv_get_code)
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, "验证码已发送")
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                // The failure toast shows the throwable's message as it is, which may be null.
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }

        })
    }

    /**
     * 判空
     */
    private fun checkInput(): Boolean {
        var result = true
        // Checks run in order and only the first failure is toasted: the number is checked first,
        // then the code. The code is only tested for emptiness after trimming, so "  " fails and
        // any non-blank text passes.
        if (!RegexUtils.isMobileExact(et_mobile.text.trim())) {
            ToastUtil.showToast(this, "请输入正确的手机号")
            result = false
        } else if (TextUtils.isEmpty(et_code.text.toString().trim())) {
            ToastUtil.showToast(this, "请输入验证码")
            result = false
        }
        return result
    }

    /**
     * 修改手机号码
     */
    private fun updateMobile(){
        onDialogStart()
        service.bindPhone(et_mobile.text.toString().trim(), et_code.text.toString().trim()).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, "资料更新成功")
                // Bind mode posts update_mine_info so profile views can refresh, then returns to
                // MainActivity. Modify mode reports RESULT_OK to whichever screen started this one
                // and closes.
                if (type == TYPE_BIND) {
                    val busEvent = BusEvent()
                    busEvent.mTarget = "update_mine_info"
                    EventBusManager.getInstance().post(busEvent)
                    startActivity(Intent(this@UpdateMobilePhoneActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // The dialog is closed after navigation has been started, and completion calls
                // onDialogEnd as well.
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@UpdateMobilePhoneActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
}
