/*
 * Edits the user's nickname. initViewParams fills the field from the "user_name" extra and puts
 * the cursor at the end. Saving rejects a blank name and sends the trimmed text. On success it
 * posts "update_mine_info", which MineFragment listens for to reload its header, then returns
 * RESULT_OK and closes.
 */
package com.bradano.bubugao.huawei.components.mine

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_update_nick_name.*

import retrofit2.Call
import retrofit2.Response

/**
 * 修改昵称
 */
class UpdateNickNameActivity : ToolbarActivity(), View.OnClickListener {

    private lateinit var service: RetrofitService

    override fun getLayoutId(): Int {
        return R.layout.activity_update_nick_name
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.update_nick_name_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_save.setOnClickListener(this)
    }

    override fun initViewParams() {
        et_nick_name.setText(bundle?.getString("user_name"))
        // The selection is read from the text after setText, so the cursor lands after the last
        // character of the prefilled name.
        et_nick_name.setSelection(et_nick_name.text.length)
    }

    override fun onClick(v: View?) {
        if (v != btn_save) return
        // A name made only of spaces is rejected, because the check uses the trimmed text.
        if (TextUtils.isEmpty(et_nick_name.text.toString().trim())) {
            ToastUtil.showToast(this, "请输入昵称")
            return
        }
        updateNickName()
    }

    private fun updateNickName() {
        onDialogStart()
        service.updateNickName(et_nick_name.text.toString().trim())
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        ToastUtil.showToast(this@UpdateNickNameActivity, "修改成功")
                        val busEvent = BusEvent()
                        // The event is posted before finish(), so the profile tab reloads even
                        // though this screen closes right after.
                        busEvent.mTarget = "update_mine_info"
                        EventBusManager.getInstance().post(busEvent)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        ToastUtil.showToast(this@UpdateNickNameActivity, t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }
                })
    }
}
