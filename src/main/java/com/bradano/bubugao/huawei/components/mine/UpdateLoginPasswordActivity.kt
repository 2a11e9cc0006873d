/*
 * Changes the logged-in user's password. The form takes the old password and the new one twice.
 * checkInput validates only the new pair, then updatePassword hashes the entries and sends them in
 * one request. On success the screen sets RESULT_OK, so a caller that started it for a result can
 * react, and then closes.
 */
package com.bradano.bubugao.huawei.components.mine

import android.app.Activity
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

import kotlinx.android.synthetic.main.activity_update_login_password.*

import retrofit2.Call
import retrofit2.Response

/**
 * 修改登录密码
 */
class UpdateLoginPasswordActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_update_login_password
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.update_login_password_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_save.setOnClickListener(this)
    }

    override fun initViewParams() {
    }

    override fun onClick(v: View?) {
        if (v == btn_save && checkInput()) {
            updatePassword()
        }
    }

    /**
     * The old password is not checked here. An empty one is allowed and is handled when the
     * request is built.
     */
    private fun checkInput(): Boolean {
        val password = et_new_password.text.toString().trim()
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

    private fun updatePassword() {
        onDialogStart()
        // An account that has no password yet (SMS login only) leaves the old password empty.
        val oldPassword = et_old_password.text.toString().trim()
        // An empty old password is sent as an empty string, not as a hash of empty text. Any
        // non-empty entry is hashed the same way as the new password.
        service.updateLoginPassword(if (oldPassword.isEmpty()) "" else Md5Util.getMD5String(oldPassword)!!,
                Md5Util.getMD5String(et_new_password.text.toString().trim())!!)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@UpdateLoginPasswordActivity, "修改成功")
                        // The result is set before finish() so that it reaches the caller's
                        // onActivityResult.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@UpdateLoginPasswordActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
