/*
 * Runs a bottom-tab home screen that keeps five fragments stacked in one container and switches
 * between them by hiding the current one and showing the chosen one. Checking a RadioButton drives
 * every switch through onCheckedChanged, and selectedPosition holds the visible tab's index into
 * both fragments and tabIds. The Course and Mine tabs open LoginActivity instead when LoginUtil
 * reports no login, then check the previous tab again. On start it also asks for the phone-state
 * permission, connects HMSAgent, and subscribes to EventBus until onDestroy.
 */
package com.bradano.bubugao.huawei

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.huawei.android.hms.agent.HMSAgent
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.components.category.CategoryFragment
import com.bradano.bubugao.huawei.components.course.CourseFragment
import com.bradano.bubugao.huawei.components.discovery.DiscoveryFragment
import com.bradano.bubugao.huawei.components.home.HomeFragment
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.components.mine.MineFragment
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.utils.LoginUtil
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Set in initViewParams and used there to read the saved user id and token.
     */
    private lateinit var shareUtil: ShareUtil
    /**
     * Filled in initParams, so it must exist before any onCheckedChanged call reads it.
     */
    private lateinit var fragments: MutableList<Fragment>
    /**
     * Starts at 0, so initParams shows the Home fragment first.
     */
    private var selectedPosition = 0
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private var exitTime: Long = 0
    /**
     * Request code shared by requestPermissions in onCreate and the check in
     * onRequestPermissionsResult.
     */
    private val REQUEST_READ_PHONE_STATE = 1
    private val permissions = arrayOf(android.Manifest.permission.READ_PHONE_STATE)
    /**
     * One event object is reused, so each post overwrites mTarget on the same instance.
     */
    private val busEvent = BusEvent()
    /**
     * Same order as the fragments list, so tabIds[selectedPosition] is the button of the visible
     * fragment.
     */
    private val tabIds = intArrayOf(R.id.rb_main, R.id.rb_category, R.id.rb_course, R.id.rb_discovery, R.id.rb_mine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Reads back the value that onSaveInstanceState writes under "variable".
            mCustomVariable = savedInstanceState.getInt("variable", 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = ContextCompat.checkSelfPermission(this,
                    permissions[0])
            // The prompt appears only on API 23+ and only while the permission is not yet granted.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        permissions,
                        REQUEST_READ_PHONE_STATE)
            }
        }
        connectHms()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initParams.
        EventBusManager.getInstance().unregister(this)
    }

    private var mCustomVariable: Int = 0

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
        outState!!.putInt("variable", mCustomVariable)
    }

    override fun initViewParams() {
        shareUtil = ShareUtil(this)
        // Copies the stored user id and token into AppApplication before the first tab is
        // selected.
        AppApplication.setUserId(shareUtil.getUserId("user_id"))
        AppApplication.setToken(shareUtil.getToken("token"))
        val mRadioGroup = findViewById<RadioGroup>(R.id.rg_main)
        mRadioGroup.setOnCheckedChangeListener(this)
        // This check fires onCheckedChanged, which indexes fragments, so initParams has to have
        // run first.
        mRadioGroup.check(R.id.rb_main)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // 注册EventBus
        EventBusManager.getInstance().register(this)

        // 初始化Fragment并显示
        val transaction = supportFragmentManager.beginTransaction()
        fragments = ArrayList()
        fragments!!.add(HomeFragment())
        fragments!!.add(CategoryFragment())
        fragments!!.add(CourseFragment())
        fragments!!.add(DiscoveryFragment())
        fragments!!.add(MineFragment())
        // Each fragment is added hidden, so only the one shown next is visible.
        for (fragment in fragments!!) {
            transaction.add(R.id.fl_main, fragment).hide(fragment)
        }
        transaction.show(fragments!![selectedPosition])
        transaction.commitAllowingStateLoss()


        // 4.4以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

        }
        // 5.0 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取当前activity的根布局
            val window = window
            val decorView = window.decorView
            // Lets the layout draw under the status bar, which is then made transparent on API
            // 21+.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        // 申请白色状态栏的方法X
        StatusBarUtil.statusBarLightMode(this, true)

    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms shows the toast, a second at 1500 ms exits, but one at 2500
            // ms only shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast(this, "再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                System.exit(0)
            }
            // Back never reaches super here, so the default back handling does not run.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hides the old fragment first; each branch then shows the new one in its own transaction.
        transaction.hide(fragments!![selectedPosition]).commitAllowingStateLoss()
        when (checkedId) {
            R.id.rb_main -> {
                // 首页
                selectedPosition = 0
                val radioButton = this.findViewById<RadioButton>(R.id.rb_main)
                radioButton.isChecked = true
                val transaction = supportFragmentManager.beginTransaction()
                transaction.show(fragments!![selectedPosition]).commitAllowingStateLoss()
            }
            R.id.rb_category -> {
                // 分类
                selectedPosition = 1
                val transaction = supportFragmentManager.beginTransaction()
                transaction.show(fragments!![selectedPosition]).commitAllowingStateLoss()

            }
            R.id.rb_course -> {
                // 课程
                if (!LoginUtil.isLogin(this)) {
                    goToActivity(LoginActivity::class.java)
                    // Re-checking the old tab fires this method again, e.g. from Category (1) it
                    // hides fragment 1, then shows it again with selectedPosition still 1.
                    group?.check(tabIds[selectedPosition])
                } else {
                    val radioButton = this.findViewById<RadioButton>(R.id.rb_course)
                    radioButton.isChecked = true
                    selectedPosition = 2
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.show(fragments!![selectedPosition]).commitAllowingStateLoss()
                }

            }
            R.id.rb_discovery -> {
                // 发现
                selectedPosition = 3
                val transaction = supportFragmentManager.beginTransaction()
                transaction.show(fragments!![selectedPosition]).commitAllowingStateLoss()

            }
            R.id.rb_mine -> {
                // 我的
                if (!LoginUtil.isLogin(this)) {
                    goToActivity(LoginActivity::class.java)
                    group?.check(tabIds[selectedPosition])
                } else {
                    // 通知更新个人信息
                    busEvent.mTarget = "update_mine_info_every_time"
                    EventBusManager.getInstance().post(busEvent)
                    selectedPosition = 4
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.show(fragments!![selectedPosition]).commitAllowingStateLoss()
                }
            }
            else -> {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(busEvent: BusEvent) {
        if (busEvent.mTarget.equals("show_home_page")) {
            // Replays a tab change through the same path as a user tap, passing the event's
            // position as the checked id.
            this.onCheckedChanged(this.findViewById<RadioGroup>(R.id.rg_main), busEvent.position)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty result array counts as a denial and shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.t(mTag).d("同意了权限")
            } else {
                ToastUtil.showToast(this@MainActivity, "权限被拒绝了")
            }
        }
    }

    private fun connectHms() {
        // Both HMSAgent callbacks only log their result code; nothing else depends on them.
        HMSAgent.connect(this) { rst -> Logger.d("HMS connect end." + rst) }
        HMSAgent.checkUpdate(this) { rst -> Logger.d("check update result:" + rst) }
    }
}
