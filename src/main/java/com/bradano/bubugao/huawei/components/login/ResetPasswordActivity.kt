/*
 * Sets a new password for an account whose phone number and SMS code were checked on an earlier
 * screen. initParams reads both values from the bundle, and the form only asks for the new
 * password twice. One request then sends the phone, the code and the hashed password, and the
 * screen closes on success. The dialog opens before the request and closes in completion, whatever
 * the outcome.
 */
package com.bradano.bubugao.huawei.components.login

import android.os.Bundle
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_reset_password.*

import retrofit2.Call
import retrofit2.Response

/**
 * 重置密码，手机号和验证码来自VerifyMobileActivity
 */
class ResetPasswordActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var service: RetrofitService
    private var mobile = ""
    private var code = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_password
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.reset_password_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // Both extras are required. A missing bundle or a missing "mobile_phone" /
        // "verifymobile_code" key throws here through !!, so the launching screen must supply
        // both.
        mobile = bundle!!.getString("mobile_phone")!!
        code = bundle!!.getString("verifymobile_code")!!
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_reset_password.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    override fun onClick(v: View?) {
        if (v == btn_reset_password && checkInput()) {
            resetPassword()
        }
    }

    /**
     * Length is checked before equality, so two matching 5-character entries still get the length
     * toast rather than passing.
     */
    private fun checkInput(): Boolean {
        val password = et_password.text.toString().trim()
        if (password.length < 6) {
            ToastUtil.showToast(this, "请输入6位以上的密码")
            return false
        }
        if (password != et_confirm_password.text.toString().trim()) {
            ToastUtil.showToast(this, "两次输入的密码不一致")
            return false
        }
        return true
    }

    private fun resetPassword() {
        onDialogStart()
        // Only the new-password field is hashed and sent. The confirm field is used only for the
        // comparison in checkInput.
        service.resetPassword(mobile, code, Md5Util.getMD5String(et_password.text.toString().trim())!!)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@ResetPasswordActivity, "密码重置成功")
                        finish()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@ResetPasswordActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
