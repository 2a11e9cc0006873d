/*
 * Shows and edits the signed-in user's profile: on start it fetches the profile from the server
 * and fills the views, and each row click opens an editing screen, the photo popup, or a WeChat
 * authorization. Sex changes and WeChat binding both go through updatePersonInfo, which sends the
 * current sex code with an optional "WX"-prefixed uid; only a non-empty flag makes it reload the
 * profile. A picked image is shown at once, uploaded as a multipart part, and announced to other
 * screens through the event bus. Results from screens started with CODE reload the profile on
 * RESULT_OK, and every other result is handed to the photo popup.
 */
package com.bradano.bubugao.huawei.components.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataPersonInfo
import com.bradano.bubugao.huawei.components.category.AddReceiveAddressActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.popupwindow.TakePhotoPopupWindow
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.File

import kotlinx.android.synthetic.main.activity_person_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class PersonInfoActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener
        , TakePhotoPopupWindow.OnCallBackImagePathListener {

    // Created in initParams; every request method uses it, so it must be set before getInfoDatas
    // runs.
    private lateinit var service: RetrofitService
    // Built on the first avatar click and kept, so later clicks and forwarded activity results
    // reach the same popup.
    private var takePhotoPopupWindow: TakePhotoPopupWindow? = null
    private var shareAPI: UMShareAPI? = null
    // One event object is reused; its target is set just before each post.
    private val busEvent = BusEvent()
    // Sex code sent to the server: 1 man, 2 woman, 0 secret. It is kept here so the WeChat binding
    // can resend the current value.
    private var sex: Int? = 0
    // Request code for the phone and nickname screens; returning RESULT_OK with it reloads the
    // profile.
    private val CODE = 1000

    private var mAuthListener: UMAuthListener? = null

    // An unknown id keeps the previous code, and an update is still sent. Checking a button in
    // bindData also reaches this listener, so loading the profile sends the same sex back.
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        sex = when (checkedId) {
            // For example, rbWoMan sets 2 and sends "2" with an empty flag, so no reload follows.
            R.id.rbWoMan -> 2
            R.id.rbMan -> 1
            R.id.rbSecket -> 0
            else -> sex
        }
        updatePersonInfo(sex.toString(), "")
    }

    // The preview comes from the local path before the upload result is known.
    override fun onSelectImagePath(path: String) {
        GlideUtils.loadImageView(this, path, riv_header_image)
        updateUserHeaderImage(path)
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_back_icon -> finish()
            //修改头像
            rl_take_photo -> {
                // Created lazily, and the listener is attached once, so picked images come back
                // through onSelectImagePath.
                if (takePhotoPopupWindow == null) {
                    takePhotoPopupWindow = TakePhotoPopupWindow(this, R.layout.layout_popupwindow)
                    takePhotoPopupWindow!!.mListener = this
                }
                takePhotoPopupWindow!!.showAtLocation(linear_person_info_container, Gravity.BOTTOM, 0, 0)
            }
            //修改收货地址
            ll_address -> startActivity(Intent(this, AddReceiveAddressActivity::class.java))
            //修改手机号
            rl_mobile_phone -> goToActivity(UpdateMobilePhoneActivity::class.java, null, CODE)
            //修改登录密码
            rl_update_login_password -> startActivity(Intent(this, UpdateLoginPasswordActivity::class.java))
            //修改昵称
            rl_update_nick_name -> {
                val bundle = Bundle()
                // Passes the nickname currently shown under the key "user_name".
                bundle.putString("user_name", tv_user_name.text.toString())
                goToActivity(UpdateNickNameActivity::class.java, bundle, CODE)
            }
            //绑定联系方式，微信
            rl_bind_weixin -> {
                // Requesting platform info starts the WeChat authorization; the outcome arrives in
                // the listener from getAuthListener.
                getShareAPI().getPlatformInfo(this, SHARE_MEDIA.WEIXIN, getAuthListener())
            }
        }
    }

    //授权结果监听
    private fun getAuthListener(): UMAuthListener {
        if (mAuthListener == null) {
            // Built once and reused for later bind attempts.
            mAuthListener = object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    onDialogEnd()
                    // For example, uid "abc" gives the flag "WXabc".
                    val uid = data!!["uid"]
                    Logger.d("uid = %s", uid)
                    val callFlag = StringBuilder().append("WX").append(uid).toString()
                    // Sends the current sex with the flag so sex stays unchanged. The non-empty
                    // flag triggers a reload, after which bindData shows the flag and makes the
                    // row unclickable.
                    updatePersonInfo(sex.toString(), callFlag)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    onDialogEnd()
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, err: Throwable?) {
                    onDialogEnd()
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    // Opens the loading dialog; each of the other three callbacks closes it.
                    onDialogStart()
                }
            }
        }
        return mAuthListener!!
    }

    //获取shareapi
    private fun getShareAPI(): UMShareAPI {
        if (shareAPI == null) {
            // Obtained from this activity on first use and cached.
            shareAPI = UMShareAPI.get(this)
        }
        return shareAPI!!
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_back_icon.setOnClickListener(this)
        rl_take_photo.setOnClickListener(this)
        ll_address.setOnClickListener(this)
        rl_mobile_phone.setOnClickListener(this)
        rg_sex.setOnCheckedChangeListener(this)
        rl_update_login_password.setOnClickListener(this)
        rl_update_nick_name.setOnClickListener(this)
        rl_bind_weixin.setOnClickListener(this)

        tv_title.text = "个人信息"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
    }

    override fun initViewParams() {
        getInfoDatas()
    }

    //获取个人信息页面数据
    private fun getInfoDatas() {
        onDialogStart()
        // Needs a non-null userId, and the token is sent with it.
        service.getPersonInfo(AppApplication.userId!!, AppApplication.token).enqueue(object : ServerCallback<DataPersonInfo>(this) {
            override fun success(call: Call<BaseBean<DataPersonInfo>>, response: Response<BaseBean<DataPersonInfo>>) {
                bindData(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataPersonInfo>>, t: Throwable) {
                ToastUtil.showToast(this@PersonInfoActivity, t.message)
            }

            // Closes the dialog opened at the start of this method.
            override fun completion() {
                onDialogEnd()
            }

        })
    }

    //性别
    //1为男、0为保密
    private fun updatePersonInfo(sex: String, callFlag: String) {
        onDialogStart()
        // The same endpoint serves both sex changes and WeChat binding.
        service.updatePersonInfoSex(AppApplication.userId!!, sex, callFlag).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Only a binding reloads the profile; a sex change leaves the radio buttons as the
                // user set them.
                if (!TextUtils.isEmpty(callFlag)) {
                    getInfoDatas()
                }
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@PersonInfoActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun updateUserHeaderImage(imagePath: String) {
        onDialogStart()
        // Builds a body with a single file part under the form field "userAvater1" and passes its
        // list of parts to the service.
        val multipartBodyBuilder = MultipartBody.Builder()
        val file = File(imagePath)
        val fileBody = RequestBody.create(MediaType.parse("image/*"), file)
        multipartBodyBuilder.addFormDataPart("userAvater1", file.name, fileBody)
        service.updateUserHeaderImage(multipartBodyBuilder.build().parts()).enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                // Tells event bus subscribers to refresh the user's info.
                busEvent.mTarget = "update_mine_info"
                EventBusManager.getInstance().post(busEvent)
                ToastUtil.showToast(this@PersonInfoActivity, "修改成功")
                onDialogEnd()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@PersonInfoActivity, t.message)
                onDialogEnd()
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }


    // Copies the fetched profile into the views.
    private fun bindData(bean: DataPersonInfo) {
        //会员码
        tv_vip_code.text = bean.memCode
        //用户昵称
        tv_user_name.text = bean.nick
        //用户手机号
        tv_mobile_phone.text = bean.mobile
        //微信联系方式
        if (TextUtils.isEmpty(bean.callFlag)) {
            // The row stays clickable only while no contact flag is stored. Once one exists, the
            // flag is shown and the row stops responding.
            rl_bind_weixin.isClickable = true
        } else {
            rl_bind_weixin.isClickable = false
            tv_wx_num.text = bean.callFlag
        }
        //用户性别
        if (bean.sex.equals("0")) {
            // "0" selects secret and "1" selects man; any other value selects woman.
            rbSecket.isChecked = true
        } else if (bean.sex.equals("1")) {
            rbMan.isChecked = true
        } else {
            rbWoMan.isChecked = true
        }
        //默认收货地址
        val authInfo = bean.authInfo
        // The parts are joined with no separators: "A", "B", "C", "D" show as "ABCD".
        tv_receive_address.text = authInfo.pv + authInfo.ct + authInfo.dt + authInfo.da

        //头像
        val imgUrl = bean.imgUrl
        // Replaces any local preview with the image at the server URL.
        GlideUtils.loadImageView(this, imgUrl, riv_header_image)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_person_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CODE results reload the profile only on RESULT_OK; other codes go to the popup if it
        // exists and are otherwise ignored.
        when (requestCode) {
            CODE -> {
                if (resultCode === RESULT_OK) {
                    getInfoDatas()
                }
            }
            else -> {
                if (takePhotoPopupWindow != null) {
                    takePhotoPopupWindow!!.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

}
