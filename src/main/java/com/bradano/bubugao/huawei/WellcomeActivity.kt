/*
 * Shows a splash screen, sets a transparent status bar, then after a delay starts either the guide
 * pages or MainActivity, chosen by a saved first-open flag. MobclickAgent is told of each resume
 * and pause for usage stats. The delayed route runs through one Handler, which onDestroy clears.
 */
package com.bradano.bubugao.huawei

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.bradano.bubugao.huawei.utils.stateBar.StatusBarUtil
import com.umeng.analytics.MobclickAgent

class WellcomeActivity : Activity() {
    private lateinit var service: RetrofitService
    private lateinit var shareUtil: ShareUtil
    /**
     * Defaults to true until onCreate replaces it with the stored "is_first_open" value.
     */
    private var isFistOpen = true
    /**
     * Created with the activity, so the delayed route runs on the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wellcome)
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // 4.4以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

        }
        // 5.0 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取当前activity的根布局
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        // 申请白色状态栏的方法X
        StatusBarUtil.statusBarLightMode(this, true)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        shareUtil = ShareUtil(this)
        // Read before getGuiderPage posts the route, so the choice uses the stored value.
        isFistOpen = shareUtil!!.getOpenStatue("is_first_open")
        getGuiderPage()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 设置引导页
     */
    private fun getGuiderPage() {
        // Holds three mipmap resource ids in the order the guide pages appear.
        val guidePic = ArrayList<Int>()
        guidePic.add(R.mipmap.pic_guide_page_1)
        guidePic.add(R.mipmap.pic_guide_page_2)
        guidePic.add(R.mipmap.pic_guide_page_3)
        // After a fixed 3000 ms delay, finish() removes the splash, so back never returns to it.
        // Leaving the splash before then cancels the route in onDestroy.
        handler.postDelayed({
            val intent = Intent()
            if (isFistOpen!!) {
                intent.setClass(this, GuiderPageActivity::class.java)
                // The extra named "guide.pic.url" carries the resource id list, not URLs.
                intent.putIntegerArrayListExtra("guide.pic.url", guidePic)
            } else {
                // Without the first-open flag the guide is skipped and MainActivity opens
                // directly.
                intent.setClass(this, MainActivity::class.java)
            }
            startActivity(intent)
            finish()
        }, 3000)
    }
}
