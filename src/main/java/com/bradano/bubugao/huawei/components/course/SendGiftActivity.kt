/*
 * Shows one gift course so the user can send it to others and then share a link to it. initParams
 * calls giftDetail, which loads the course into mGiftCourse and fills the picture banner, greeting
 * text and count picker. Tapping send calls sendGift with a fresh share id. When the server
 * accepts it, shareUrl opens a share board. mGiftCourse and mPicPosition are shared by these
 * steps: the send and share steps read the course loaded earlier and the picture that was selected
 * last.
 */
package com.bradano.bubugao.huawei.components.course

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.GiftCourse
import com.bradano.bubugao.huawei.bean.GiftPics
import com.bradano.bubugao.huawei.bean.GiftWords
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.views.numberpicker.interfaces.LimitExceededListener
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_send_gift.*

import java.security.SecureRandom
import java.util.Date
import java.util.Random

import retrofit2.Call
import retrofit2.Response

class SendGiftActivity : ToolbarActivity(), View.OnClickListener {
    private lateinit var mService: RetrofitService
    /**
     * Set only in the giftDetail success callback. onClick, setupGiftWords and shareUrl read it,
     * so they assume the course has already loaded.
     */
    private lateinit var mGiftCourse: GiftCourse
    /**
     * Index into mGiftCourse.giftPics. The banner's onPageSelected updates it, and it starts at 0,
     * the first picture.
     */
    private var mPicPosition = 0
    /**
     * Created once, on the first shareUrl call, and reused by every later share.
     */
    private var umShareListener: UMShareListener? = null

    override fun getLayoutId() = R.layout.activity_send_gift

    override fun getToolBarId() = R.id.toolbar

    override fun getToolBarTitle() = "赠送礼物"

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        stvSendGift.setOnClickListener(this)
        tvChangeGiftWord.setOnClickListener(this)

        // Keeps a four-tab indent in front of the greeting and shows a live character count.
        etGiftWords.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // setText fires this watcher again, but the new text now contains the tabs, so
                    // the second pass changes nothing and the recursion stops after one step.
                    if (!s.contains("\t\t\t\t"))
                        etGiftWords.setText("\t\t\t\t$s")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // trim drops the indent tabs, so "\t\t\t\thello" shows 5/50.
                tvWordCountHint.text = "${s.toString().trim().length}/50"
            }
        })

        npChoseNum.limitExceededListener = object : LimitExceededListener {
            override fun limitExceeded(limit: Int, exceededValue: Int) {
                // A value below the limit means the lower bound was hit, so the minimum-count
                // message is shown. Any other value gets the maximum-count message.
                if (exceededValue < limit) {
                    showToast("最少赠送${limit}份礼物")
                } else {
                    showToast("最多只能赠送$limit" + "份")
                }
            }
        }
    }

    override fun onInputStateChange() {
        npChoseNum.clearFocus()
        //强制刷新数值
        npChoseNum.value = npChoseNum.text.toIntOrNull() ?: npChoseNum.value
        etGiftWords.clearFocus()
        etPhoneNum.clearFocus()
    }

    override fun initParams(savedInstanceState: Bundle?) {
        mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        val giftPrimeId = intent.getStringExtra("gift.prime.id")
        val memId = AppApplication.userId!!
        // Reads AppApplication.userId with !!, so it must be set before this activity starts.
        giftDetail(giftPrimeId, memId)
    }

    override fun initViewParams() {
    }

    override fun onResume() {
        super.onResume()
        // Closes any progress dialog still showing when the activity returns to the foreground,
        // for example one opened by the share listener's onStart.
        onDialogEnd()
    }

    override fun onClick(v: View?) {
        if (v == stvSendGift) {
            npChoseNum.clearFocus()
            //强制刷新数值
            npChoseNum.value = npChoseNum.text.toIntOrNull() ?: npChoseNum.value
            val giftPrimeId = mGiftCourse.giftPrime.giftPrimeId
            val memId = AppApplication.userId!!
            // Sends the picture currently selected in the banner.
            val giftPicId = mGiftCourse.giftPics[mPicPosition].giftPicId
            val manualShareWord = etGiftWords.text.toString().trim()
            val shareNum = npChoseNum.value.toString()
            // Builds the share id as the MD5 of the user id, the current time in milliseconds and
            // 32 random hex characters. The same id is later put into the share link.
            val giftShareUuid = Md5Util.getMD5String(AppApplication.userId + Date().time + randomHex())!!
            sendGift(giftPrimeId, memId, giftPicId, manualShareWord, shareNum, giftShareUuid)
        } else if (v == tvChangeGiftWord) {
            // Picks a new greeting that differs from the current one.
            setupGiftWords(mGiftCourse.giftWords)
        }
    }

    /**
     * Makes 16 secure random bytes and formats each as two lowercase hex digits, giving 32
     * characters. Negative bytes still give two digits: -1 becomes "ff" and 10 becomes "0a".
     */
    private fun randomHex(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { String.format("%02x", it) }
    }

    private fun initBanner(imgs: List<GiftPics>) {
        // 设置图片加载器
        banner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                // The banner's items are the GiftPics objects passed to setImages, so each path is
                // a GiftPics and its picUrl is loaded.
                val giftBean = path as GiftPics
                GlideUtils.loadImageView(context!!, giftBean.picUrl, imageView!!)
            }
        })
        // 设置图片网址或地址的集合
        banner.setImages(imgs)
        // 设置是否为自动轮播
        banner.isAutoPlay(false)
        // 设置指示器的位置
        banner.setIndicatorGravity(6)
        // 设置轮播监听
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Records which picture is selected so that sending and sharing use it.
                mPicPosition = position
            }

        })
        // 启动轮播图
        banner.start()
    }

    @SuppressLint("SetTextI18n")
    private fun setupGiftWords(words: List<GiftWords>) {
        // 没有与当前内容不同的祝福语时直接返回，避免死循环
        if (words.all { it.content.contentEquals(etGiftWords.text.toString().trim()) }) return
        // Keeps drawing random indexes until one differs from the current text. With ["A","B"] and
        // "A" showing, only "B" is accepted.
        while (true) {
            val index = Random().nextInt(words.size)
            if (!words[index].content.contentEquals(etGiftWords.text.toString().trim())) {
                // Uses the same four-tab prefix that the TextWatcher enforces.
                etGiftWords.setText("\t\t\t\t${words[index].content}")
                etGiftWords.clearFocus()
                break
            }
        }
    }
    @SuppressLint("SetTextI18n")
    private fun giftDetail(giftPrimeId: String, memId: String) {
        onDialogStart()
        mService.giftDetail(giftPrimeId, memId)
                .enqueue(object : ServerCallback<GiftCourse>(this) {
                    override fun success(call: Call<BaseBean<GiftCourse>>, response: Response<BaseBean<GiftCourse>>) {
                        mGiftCourse = response.body()!!.data
                        // Puts the requested id on the loaded course, because onClick later takes
                        // giftPrimeId from mGiftCourse.
                        mGiftCourse.giftPrime.giftPrimeId = giftPrimeId
                        initBanner(mGiftCourse.giftPics)
                        setupGiftWords(mGiftCourse.giftWords)
                        tvCourseTitle.text = mGiftCourse.goodName
                        // With at least one gift left, the picker allows 1 to residueNum. For
                        // example, residueNum "3" allows 1 to 3.
                        if (mGiftCourse.giftPrime.residueNum.toInt() >= 1) {
                            npChoseNum.setMax( mGiftCourse.giftPrime.residueNum.toInt())
                            npChoseNum.setMin(1)
                            tvGiftUseNum.text = "您有 ${mGiftCourse.giftPrime.residueNum} 份礼物未被领取"
                        } else {
                            // With none left, the picker is pinned at 0 and the send section is
                            // hidden.
                            npChoseNum.setMax(0)
                            npChoseNum.setMin(0)
                            tvGiftUseNum.text = "您的礼物被领完啦"
                            llSendGift.visibility = View.GONE
                        }
                    }

                    override fun fail(call: Call<BaseBean<GiftCourse>>, t: Throwable) {
                        ToastUtil.showToast(this@SendGiftActivity, t.message)
                        // Closes the screen, since nothing can be shown without the course.
                        finish()
                    }

                    override fun completion() {
                        // Runs after success or fail and closes the progress dialog that was
                        // opened above.
                        onDialogEnd()
                    }

                })
    }

    private fun sendGift(giftPrimeId: String, memId: String, giftPicId: String, manualShareWord: String, shareNum: String, giftShareUuid: String) {
        onDialogStart()
        mService.sendGift(giftPrimeId, memId, giftPicId, manualShareWord, shareNum, giftShareUuid)
                .enqueue(object : ServerCallback<Any>(this) {
                    override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                        // Shares only after the server has recorded the send, using the same uuid
                        // that was sent.
                        shareUrl(giftPrimeId, giftShareUuid)
                    }

                    override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                        showToast(t.message)
                    }

                    override fun completion() {
                        onDialogEnd()
                    }

                })
    }

    /**
     * Opens a share board listing only the WEIXIN platform. Choosing it shares a web link built
     * from the gift id and uuid, with the course name as the title, the selected picture as the
     * thumbnail and the greeting as the description.
     */
    fun shareUrl(giftPrimeId: String, uuid: String) {
        if (umShareListener == null){
            umShareListener = object : UMShareListener{
                override fun onStart(media: SHARE_MEDIA?) {
                    onDialogStart()
                }

                override fun onResult(media: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享成功")
                    // The screen closes only after a successful share. After a cancel or an error
                    // the user stays on this screen.
                    finish()
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享取消")
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    onDialogEnd()
                    ToastUtil.showToast(this@SendGiftActivity, "分享出错")
                }

            }
        }
        ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN)
                .setShareboardclickCallback(object : ShareBoardlistener {
                    override fun onclick(platform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                        // Any platform other than WEIXIN only shows a notice and shares nothing.
                        if (share_media != SHARE_MEDIA.WEIXIN) {
                            ToastUtil.showToast(this@SendGiftActivity, "QQ分享功能即将上线，敬请期待")
                            return
                        }
                        val web = UMWeb("https://m.giftshop.example/#/receiveGift?id=$giftPrimeId&uuid=$uuid")
                        val image = UMImage(this@SendGiftActivity, mGiftCourse.giftPics[mPicPosition].picUrl)
                        web.title = "我送您一份《${mGiftCourse.goodName}》礼物！"
                        web.setThumb(image)
                        web.description = etGiftWords.text.toString().trim()
                        ShareAction(this@SendGiftActivity)
                                .setPlatform(share_media)
                                .setCallback(umShareListener)
                                .withMedia(web)
                                .share()
                    }
                }).open()
    }
}
