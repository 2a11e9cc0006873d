/*
 * A base for app screens that fixes the startup order. It registers with ActivityManager, sets the
 * layout, reads the intent extras into bundle, and lets subclasses set up the toolbar. It then
 * runs initParams, onParamsReady, initView and initViewParams. It also reports resume and pause to
 * the analytics agent, owns one reusable loading dialog driven by onDialogStart and onDialogEnd,
 * and offers navigation helpers. onDestroy hides the dialog and unregisters the screen.
 */
package com.bradano.bubugao.huawei.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.bradano.bubugao.huawei.config.WeChatConfig
import com.bradano.bubugao.huawei.utils.ActivityManager
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity() {

    val mTag: String = javaClass.simpleName

    var bundle: Bundle? = null

    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initParams(savedInstanceState: Bundle?)

    open fun initView(savedInstanceState: Bundle?) {}

    abstract fun initViewParams()

    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstances().addActivity(this)
        setContentView(getLayoutId())
        // Read before any init hook, so initParams can use the extras. It is null when the intent
        // carried none.
        bundle = intent.extras
        // Runs after setContentView, so the toolbar can be found in the layout. It also runs
        // before initParams, so the title is only set in onParamsReady, once the params are known.
        onToolbarSetup()
        initParams(savedInstanceState)
        onParamsReady()
        initView(savedInstanceState)
        initViewParams()
    }

    internal open fun onToolbarSetup() {}

    internal open fun onParamsReady() {}

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, so its window does not outlive the
        // activity.
        onDialogEnd()
        ActivityManager.getInstances().removeActivity(this)
        super.onDestroy()
    }

    fun onDialogStart() {
        // Created lazily and kept, so repeated calls reuse one dialog.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
            loadingDialog!!.setMessage("加载中...")
            loadingDialog!!.setCanceledOnTouchOutside(false)
        }
        // The dialog is not shown once the screen is finishing, and not shown a second time while
        // it is already up.
        if (!isFinishing && !loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    fun onDialogEnd() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    fun showToast(msg: String?) {
        ToastUtil.showToast(this, msg)
    }

    fun goToActivity(cls: Class<*>, bundle: Bundle? = null, requestCode: Int = -1) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // -1 means a plain start. Any other code asks for a result in onActivityResult.
        if (requestCode == -1) {
            startActivity(intent)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    fun goToActivityForResult(requestCode: Int, cls: Class<*>, bundle: Bundle? = null) {
        goToActivity(cls, bundle, requestCode)
    }

    /**
     * Asks the WeChat SDK, using the configured app id, whether the WeChat app is installed on the
     * device.
     */
    fun isInstalledWx(): Boolean {
        return WXAPIFactory.createWXAPI(this, WeChatConfig.APPID, false).isWXAppInstalled
    }
}
