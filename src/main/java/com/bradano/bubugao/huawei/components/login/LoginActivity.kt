/*
 * Runs the sign-in screen, which has two routes into the same session. In the first, a mobile
 * number plus an SMS code or a password goes to service.login. In the second, the WeChat, QQ and
 * Huawei ID buttons obtain a platform identity and pass it to thirdPartyLogin. Both routes end in
 * saveLoginInfo, which stores the returned member id and token, and then leave for MainActivity or
 * the phone-binding screen. The loginType field is shared state: the toggle in onClick writes it,
 * and login reads it to decide whether to hash the input. initParams must run before any click
 * because it fills the lateinit fields and registers for bus events, which onDestroy undoes.
 */
package com.bradano.bubugao.huawei.components.login

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.hwid.handler.SignInHandler
import com.huawei.hms.support.api.hwid.SignInHuaweiId
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataLogin
import com.bradano.bubugao.huawei.bean.DataThirdParty
import com.bradano.bubugao.huawei.components.mine.UpdateMobilePhoneActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.CommonUtils
import com.bradano.bubugao.huawei.utils.ExitUtils
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.utils.RegexUtils
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * The activity is the click listener for every control, and onClick dispatches on which view was
 * tapped.
 */
class LoginActivity : ToolbarActivity(), View.OnClickListener{

    /**
     * Assigned in initParams, so calling login or getLoginCode before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var service: RetrofitService
    /**
     * Created lazily, so read it only through getShareAPI.
     */
    private var shareAPI: UMShareAPI? = null
    /**
     * A single cached listener is shared by the WeChat and QQ logins.
     */
    private var mAuthListener: UMAuthListener? = null
    /**
     * "3" is SMS-code mode (numeric input, get-code button shown) and "2" is password mode. It is
     * sent to service.login, and any value other than "3" makes login send an MD5 hash instead of
     * the raw text.
     */
    private var loginType: String = "3"
    private lateinit var shareUtil: ShareUtil

    /**
     * 获取布局ID
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * 获取toolbar的ID
     */
    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    /**
     * 初始化控件
     */
    override fun initView(savedInstanceState: Bundle?) {
        tv_register.setOnClickListener (this)
        btn_login.setOnClickListener (this)
        tv_forget_password.setOnClickListener (this)
        tv_password_login.setOnClickListener (this)
        btn_get_code.setOnClickListener (this)
        iv_wechat_login.setOnClickListener (this)
        iv_qq_login.setOnClickListener (this)
        ivHuaweiLogin.setOnClickListener(this)
    }

    /**
     * 初始化数据
     */
    override fun initParams(savedInstanceState: Bundle?) {
        val retrofitUtils = RetrofitUtils.getInstance()!!
        service = retrofitUtils.create(RetrofitService::class.java)
        shareUtil = ShareUtil(this)
        // Registering here lets onEventMainThread receive close requests; onDestroy balances it
        // with unregister.
        EventBusManager.getInstance().register(this)
    }

    /**
     * 初始化控件的参数
     */
    override fun initViewParams() {

    }

    /**
     * 获取Toolbar标题
     */
    override fun getToolBarTitle(): String {
        return resources.getString(R.string.login_text)
    }

    override fun back() {
        // Before closing, this posts an event targeted at "show_home_page" that carries the
        // rb_main id as its position.
        val busEvent = BusEvent()
        busEvent.mTarget = "show_home_page"
        busEvent.position = R.id.rb_main
        EventBusManager.getInstance().post(busEvent)
        super.back()
    }

    override fun onClick(v: View){
        when(v) {
            tv_register -> {
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            }

            tv_forget_password -> {
                startActivity(Intent(this@LoginActivity, VerifyMobileActivity::class.java))
            }

            btn_login -> {
                if (checkInput()) {
                    login()
                }
            }

            tv_password_login -> {
                // The current label text decides the direction of the switch, so the label and
                // loginType must always change together or the two modes will swap.
                if (tv_password_login.text == "密码登录") {
                    btn_get_code.visibility = View.GONE
                    et_code.hint = "请输入密码"
                    // The field is cleared on every switch so that a code typed in one mode is
                    // never submitted as a password in the other.
                    et_code.setText("")
                    tv_password_login.text = "短信登录"
                    loginType = "2"
                    // For example, tapping once from SMS mode sets loginType to "2", masks the
                    // input and hides btn_get_code; tapping again restores "3" and numeric input.
                    et_code.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The text was just cleared, so this places the cursor at position 0.
                    et_code.setSelection(et_code.text.toString().length)
                } else {
                    btn_get_code.visibility = View.VISIBLE
                    tv_password_login.text = "密码登录"
                    et_code.hint = "请输入手机验证码"
                    et_code.setText("")
                    loginType = "3"
                    et_code.inputType = InputType.TYPE_CLASS_NUMBER
                    et_code.setSelection(et_code.text.toString().length)
                }
            }

            btn_get_code -> {
                val mobile = et_mobile.text.toString()
                // This uses the same exact-mobile check as checkInput, so no code is requested for
                // a malformed number.
                if (RegexUtils.isMobileExact(mobile.trim())) {
                    getLoginCode()
                } else {
                    ToastUtil.showToast(this@LoginActivity, "请输入正确的手机号码")
                }
            }

            iv_wechat_login -> {
                if (!isInstalledWx()) {
                    ToastUtil.showToast(this@LoginActivity, "请您先安装微信")
                    return
                }
                // The result arrives asynchronously in the shared auth listener, and that depends
                // on onActivityResult forwarding to the share API.
                getShareAPI().getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, getAuthListener())
            }

            iv_qq_login -> {
                getShareAPI().getPlatformInfo(this@LoginActivity, SHARE_MEDIA.QQ, getAuthListener())
            }

            ivHuaweiLogin -> {
                huaweiLogin(true)
            }
        }
    }

    // 华为快捷登录
    private fun huaweiLogin(forceLogin: Boolean) {
        onDialogStart()
        HMSAgent.Hwid.signIn(forceLogin, object : SignInHandler {
            override fun onResult(retCode: Int, huaweiId: SignInHuaweiId?) {

                if (retCode == 0 && huaweiId != null) {
                    thirdPartyLogin(huaweiId.unionId!!,
                                    "HW",
                                    "华为",
                                    huaweiId.displayName!!,
                                    huaweiId.photoUrl!!,
                                    huaweiId.openId,
                                    huaweiId.accessToken)
                } else {
                    Logger.e("signIn---error: " + retCode)
                    showToast("华为登录失败，请尝试其他登录方式。")
                }
                // The dialog closes after the result is handled, while the thirdPartyLogin request
                // continues in the background.
                onDialogEnd()
            }
        })
    }

    private fun getShareAPI(): UMShareAPI {
        // The instance is created on first use and reused on every later call.
        if (shareAPI == null) {
            shareAPI = UMShareAPI.get(this@LoginActivity)
        }
        return shareAPI!!
    }

    /**
     * The listener is built once. The platform reported in each callback picks the provider:
     * WEIXIN maps to "WX", and any other platform maps to "QQ".
     */
    private fun getAuthListener(): UMAuthListener {
        if (this.mAuthListener == null) {
            this.mAuthListener = object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?,
                                        action: Int,
                                        data: Map<String, String>?) {
                    // onStart opened the dialog, so every terminal callback (complete, cancel,
                    // error) closes it.
                    onDialogEnd()
                    // The uid, screen_name and iconurl keys of the platform data become the id,
                    // nickname and avatar.
                    val openId = data!!["uid"]
                    val nickName = data["screen_name"]
                    val userImgUrl = data["iconurl"]
                    val type = if (platform === SHARE_MEDIA.WEIXIN) "WX" else "QQ"
                    val typeName = if (platform === SHARE_MEDIA.WEIXIN) "微信" else "QQ"

                    Logger.i("thirdPartyLogin uid=%s", openId)
                    MobclickAgent.onProfileSignIn(type, openId)

                    // The openId and accessToken arguments are empty strings here, and the
                    // platform identity travels only in the uid.
                    thirdPartyLogin(openId!!,
                                    type,
                                    typeName,
                                    nickName!!,
                                    userImgUrl!!,
                                    "",
                                    "")
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    onDialogEnd()
                    ToastUtil.showToast(this@LoginActivity, "登录取消")
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, err: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@LoginActivity, "登录出错")
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    onDialogStart()
                }
            }
        }
        return this.mAuthListener!!
    }

    /**
     * The checks run in order, mobile first and then code. The first failure shows its toast and
     * returns false, so only one message appears. A code made only of whitespace counts as empty.
     */
    private fun checkInput(): Boolean {
        val mobile = et_mobile.text.toString()
        if (!RegexUtils.isMobileExact(mobile.trim())) {
            ToastUtil.showToast(this@LoginActivity, "请输入正确的手机号码")
            return false
        }
        val code = et_code.text.toString()
        if (TextUtils.isEmpty(code.trim())) {
            ToastUtil.showToast(this@LoginActivity, "请输入密码/手机验证码")
            return false
        }
        return true
    }

    /**
     * 密码登录或手机验证码登录
     */
    private fun login() {
        onDialogStart()
        var password = et_code.text.toString().trim()
        if (loginType != "3") password = Md5Util.getMD5String(et_code.text.toString().trim())!!

        service.login(loginType,
                et_mobile.text.toString().trim(),
                password,
                (application as AppApplication).channel
        ).enqueue(object : ServerCallback<DataLogin>(this@LoginActivity) {
            override fun success(call: Call<BaseBean<DataLogin>>, response: Response<BaseBean<DataLogin>>) {
                // The id and token are saved before navigation is scheduled, so the next screen
                // can read them from ShareUtil and AppApplication.
                saveLoginInfo(response.body()!!.data.memId,
                              response.body()!!.data.tokEn)
                // Navigation is handed to ExitUtils with a 1000 ms delay and
                // FLAG_ACTIVITY_CLEAR_TOP, targeting MainActivity.
                ExitUtils.exitDelayWithFlags(this@LoginActivity, MainActivity::class.java, 1000L, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ToastUtil.showToast(this@LoginActivity, "登录成功")
                val mobile = et_mobile.text.toString()
                // This records the analytics sign-in under the trimmed mobile number.
                MobclickAgent.onProfileSignIn(mobile.trim())
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<DataLogin>>, t: Throwable) {
                ToastUtil.showToast(this@LoginActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * 保存登录信息
     */
    private fun saveLoginInfo(memberId: String, token: String) {
        shareUtil.saveUserId("user_id", memberId)
        shareUtil.saveToken("token", token)
        shareUtil.setLoginStatus("is_login", true)
        AppApplication.setUserId(memberId)
        AppApplication.setToken(token)
    }

    /**
     * 获取手机验证码
     */
    private fun getLoginCode() {
        onDialogStart()
        // The two literal arguments are passed to getCode unchanged.
        service.getCode(et_mobile.text.toString().trim(), "2", "6")
                .enqueue(object : ServerCallback<Any>(this@LoginActivity) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // The countdown on the button starts only after the server accepts the request.
                CommonUtils.setCountdorw(btn_get_code)
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@LoginActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    /**
     * All three platforms share this endpoint. It returns a member id and token, plus a mobile
     * number that decides the next screen.
     */
    private fun thirdPartyLogin(uid: String,
                                thirdCode: String,
                                thirdName: String,
                                userNick: String,
                                userImgUrl: String,
                                openId: String,
                                accessToken: String) {
        service.thirdPartyLogin(uid, thirdCode, thirdName, userNick, userImgUrl, openId, accessToken,
                                (application as AppApplication).channel)
                .enqueue(object : ServerCallback<DataThirdParty>(this) {
                    override fun success(call: Call<BaseBean<DataThirdParty>>, response: Response<BaseBean<DataThirdParty>>) {
                        ToastUtil.showToast(this@LoginActivity, "登录成功")
                        val result = response.body()!!.data
                        saveLoginInfo(result.memId, result.tokEn)
                        // A null or empty mobile sends the user to UpdateMobilePhoneActivity in
                        // TYPE_BIND mode, and this activity stays open. Otherwise the delayed exit
                        // to MainActivity follows.
                        if (TextUtils.isEmpty(result.mobile)) {
                            startActivity(Intent(this@LoginActivity, UpdateMobilePhoneActivity::class.java).putExtra("type", UpdateMobilePhoneActivity.TYPE_BIND))
                        } else {
                            ExitUtils.exitDelayWithFlags(this@LoginActivity, MainActivity::class.java, 1000L, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    }

                    override fun fail(call: Call<BaseBean<DataThirdParty>>, t: Throwable) {
                        ToastUtil.showToast(this@LoginActivity, t.message)
                    }

                    override fun completion() { }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result to the share API lets the auth listener receive the outcome of the
        // platform's sign-in activity.
        getShareAPI().onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        // Any other target is ignored, so this closes only on the "event_close_login_activity"
        // event posted elsewhere.
        if (busEvent.mTarget == "event_close_login_activity") {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // getShareAPI creates an instance if none exists yet, so release always has an object to
        // act on.
        getShareAPI().release()
        EventBusManager.getInstance().unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saving instance state is forwarded to the share API alongside the activity's own state.
        getShareAPI().onSaveInstanceState(outState)
    }
}
