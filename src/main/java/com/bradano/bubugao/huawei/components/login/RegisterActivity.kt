/*
 * Registers a new account by phone number in two server round trips: one asks for an SMS code, and
 * the other sends the phone, the code and the password. All clicks go through one onClick, and
 * each action validates its fields before any request is sent. Every request is wrapped in
 * onDialogStart / onDialogEnd, with the end in completion so the dialog closes on success and on
 * failure. The service is built in initParams, which has to run before any click can start a
 * request.
 */
package com.bradano.bubugao.huawei.components.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.components.mine.setting.AgreementActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.utils.RegexUtils
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_register.*

import retrofit2.Call
import retrofit2.Response

/**
 * 注册
 */
class RegisterActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * lateinit: reading it before initParams has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.register_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_get_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        tv_service_protocol.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    override fun onClick(v: View?) {
        // The when branches compare the clicked view with the synthetic view properties, so a view
        // that matches none of them does nothing.
        when (v) {
            tv_get_code -> {
                // Only the phone number is checked before a code is requested. The code and
                // password fields matter only when registering.
                if (RegexUtils.isMobileExact(et_mobile.text.toString().trim())) {
                    getCode()
                } else {
                    ToastUtil.showToast(this, "请输入正确的手机号码")
                }
            }
            btn_register -> if (checkInput()) register()
            tv_service_protocol -> startActivity(Intent(this, AgreementActivity::class.java)
                    .putExtra(AgreementActivity.TYPE_PARAM, AgreementActivity.TYPE_SERVICE_PROTOCOL))
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows. For example, a
     * valid phone with an empty code field reports the code even if the password is also too
     * short. Length is measured after trim, so " 12345 " counts as 5 and fails.
     */
    private fun checkInput(): Boolean {
        if (!RegexUtils.isMobileExact(et_mobile.text.toString().trim())) {
            ToastUtil.showToast(this, "请输入正确的手机号码")
            return false
        }
        if (TextUtils.isEmpty(et_code.text.toString().trim())) {
            ToastUtil.showToast(this, "请输入验证码")
            return false
        }
        if (et_password.text.toString().trim().length < 6) {
            ToastUtil.showToast(this, "请输入6位以上的密码")
            return false
        }
        return true
    }

    /**
     * 获取注册验证码
     */
    private fun getCode() {
        onDialogStart()
        service.getCode(et_mobile.text.toString().trim(), "1", "6")
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable.
                        CommonUtils.setCountdorw(tv_get_code)
                        ToastUtil.showToast(this@RegisterActivity, "验证码已发送")
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@RegisterActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    private fun register() {
        onDialogStart()
        service.register(et_mobile.text.toString().trim(),
                et_code.text.toString().trim(),
                Md5Util.getMD5String(et_password.text.toString().trim())!!)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@RegisterActivity, "注册成功")
                        // Closing on success returns the user to whatever screen launched
                        // registration.
                        finish()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@RegisterActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
