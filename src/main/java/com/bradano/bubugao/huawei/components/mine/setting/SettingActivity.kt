/*
 * Settings screen built on ToolbarActivity, which supplies the layout, the title and the toolbar
 * id, and sends taps on every row to a single onClick handler. Most rows start another activity;
 * the three agreement rows all open AgreementActivity with a different "type" extra. The logout
 * row calls the server and, on success, clears the login and goes to LoginActivity. The version
 * row shows the version name and counts quick taps to reveal the channel and version code. The
 * Retrofit service is lateinit, so initParams must have run before logout is tapped.
 */
package com.bradano.bubugao.huawei.components.mine.setting

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_setting.*

import retrofit2.Call
import retrofit2.Response

/**
 * 设置
 */
class SettingActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Created in initParams and used only by logout.
     */
    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getToolBarTitle(): String {
        return this.resources.getString(R.string.setting_text)
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        tv_about_us.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_copyright.setOnClickListener(this)
        tv_help_center.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        tv_version.setOnClickListener(this)
        // Fills the version name into the txt_version_name format string; if the package lookup
        // fails, the name stays empty.
        tv_version.text =
                String.format(
                        resources.getString(R.string.txt_version_name),
                        getAppVersionName()
                )
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_about_us -> startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_ABOUT))
            tv_protocol -> startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_USER_PROTOCOL))
            tv_copyright -> startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", AgreementActivity.TYPE_COPYRIGHT))
            tv_help_center -> startActivity(Intent(this, ServiceCenterActivity::class.java))
            tv_feedback -> startActivity(Intent(this, FeedbackActivity::class.java))
            tv_logout -> logout()
            tv_version -> {
                // 4秒内连续点击15次显示渠道与版本信息
                if (mFirstClickTime == 0L || System.currentTimeMillis() - mFirstClickTime > 4000) {
                    mFirstClickTime = System.currentTimeMillis()
                    mClickCount = 1
                } else {
                    mClickCount++
                }
                if (mClickCount == 15) {
                    // Shows the channel and then the version code without its first three digits;
                    // for example, version code 12345 gives "45".
                    showToast("---" + (application as AppApplication).getChannel() + "-" + getVersionCode().toString().substring(3) + "-" + "r" + "---")
                    // Resetting the start time makes the next tap begin a fresh count of 1 instead
                    // of going on to 16.
                    mFirstClickTime = 0L
                }
            }
        }
    }

    /**
     * Time of the first tap in the current run, or 0 when no run is active.
     */
    private var mFirstClickTime = 0L
    /**
     * Number of taps counted in the current run.
     */
    private var mClickCount = 0

    /**
     * Shows the dialog, then asks the server to log out the current user id; the result is handled
     * asynchronously in the callback below.
     */
    private fun logout() {
        onDialogStart()
        service.logout(AppApplication.getUserId()!!)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        // Local login state is cleared only after the server confirms, so a failed
                        // request leaves the user logged in.
                        LoginUtil.loginOut(this@SettingActivity)
                        MobclickAgent.onProfileSignOff()
                        goToActivity(LoginActivity::class.java)

                        // Tells the home screen to show the home tab, so it no longer shows
                        // logged-in content once this screen finishes.
                        val event = BusEvent()
                        event.mTarget = "show_home_page"
                        event.position = R.id.rb_main
                        EventBusManager.getInstance().post(event)
                        finish()
                        onDialogEnd()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        // On failure the screen stays open and only the throwable's message is
                        // shown.
                        ToastUtil.showToast(this@SettingActivity, t.message)
                        onDialogEnd()
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }

    /**
     * 获取当前应用程序的版本名称
     *
     * @return 当前应用的版本名称
     */
    private fun getAppVersionName(): String {
        // Reads versionName from this app's own PackageInfo; on NameNotFoundException it prints
        // the stack trace and returns the initial value.
        var versionName = ""
        val pm = this.packageManager
        try {
            val packageInfo = pm.getPackageInfo(this.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    /**
     * 返回当前程序版本号
     */
    private fun getVersionCode(): Int {
        // Same lookup as getAppVersionName, but for versionCode, falling back to 0 when the
        // package is not found.
        var versionCode = 0
        val pm = this.packageManager
        try {
            val packageInfo = pm.getPackageInfo(this.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

}
