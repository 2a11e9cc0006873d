/*
 * Verifies a mobile number before a password reset. The user first requests a code, then submits
 * the number and code; once the server accepts them, the screen opens ResetPasswordActivity with
 * both values and closes itself. The Retrofit service is created in initParams, and both click
 * handlers depend on it. Each request shows a dialog with onDialogStart before it is enqueued, and
 * callbacks dismiss it with onDialogEnd.
 */
package com.bradano.bubugao.huawei.components.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_verify_mobile.*

import retrofit2.Call
import retrofit2.Response

class VerifyMobileActivity : BaseActivity(), View.OnClickListener {

  override fun getLayoutId(): Int = R.layout.activity_verify_mobile

  override fun initView(savedInstanceState: Bundle?) {

  }

  /**
   * Being lateinit, this throws if a request runs before initParams assigns it.
   */
  private lateinit var service: RetrofitService

  override fun initParams(savedInstanceState: Bundle?) {
    layout_toolbar.findViewById<TextView>(R.id.tv_title).text = "忘记密码"
    service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    layout_toolbar.setNavigationOnClickListener { finish() }
    tv_get_code.setOnClickListener(this)
    btn_verify_mobile.setOnClickListener(this)
  }

  override fun initViewParams() {}
  override fun onClick(v: View?) {
    // Views are matched by identity, and any other view passed in is ignored.
    when {
      v == tv_get_code -> getCode()
      v == btn_verify_mobile -> if (checkInput()) {
        checkCode()
      }

    }

  }

  private fun getCode() {
    onDialogStart()

    // The trimmed number is sent without checkInput, so an empty number is still requested.
    service.getCode(et_mobile.text.toString().trim(), "3", "6")
        .enqueue(object : ServerCallback<Any>(this) {
          override fun success(call: Call<BaseBean<Any>>,
              response: Response<BaseBean<Any>>) {
            // The countdown on the button starts only after the server accepts the request.
            CommonUtils.setCountdorw(tv_get_code)
            ToastUtil.showToast(this@VerifyMobileActivity, "验证码已发送")

            onDialogEnd()
          }

          override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
            ToastUtil.showToast(this@VerifyMobileActivity, t.message)
            onDialogEnd()
          }

          override fun completion() {
            onDialogEnd()
          }
        })
  }

  private fun checkCode() {
    onDialogStart()

    service.checkCode(et_mobile.text.toString().trim(), "3",
        et_code.text.toString().trim())
        .enqueue(object : ServerCallback<Any>(this) {
          override fun success(call: Call<BaseBean<Any>>,
              response: Response<BaseBean<Any>>) {
            val bundle = Bundle()
            // These keys must match the keys the target activity reads from its extras.
            bundle.putString("mobile_phone", et_mobile.text.toString().trim())
            bundle.putString("verifymobile_code",
                et_code.text.toString().trim())

            goToActivity(ResetPasswordActivity::class.java, bundle)
            // Finishing here removes this screen from the back stack, so Back from the reset
            // screen does not return to it.
            finish()
            onDialogEnd()
          }

          override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
            ToastUtil.showToast(this@VerifyMobileActivity, t.message)
          }

          override fun completion() {
            onDialogEnd()
          }
        })
  }

  private fun checkInput(): Boolean {


    // Fields are checked in order, and only the first empty one is reported: with both empty, only
    // the mobile prompt is shown.
    if (TextUtils.isEmpty(et_mobile.text.toString().trim())) {
      ToastUtil.showToast(this, "请输入手机号码")
      return false
    } else if (TextUtils.isEmpty(et_code.text.toString().trim())) {
      ToastUtil.showToast(this, "请输入验证码")
      return false
    }
    return true
  }
}
