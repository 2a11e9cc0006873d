/*
 * A popup that records speech with MyRecognizer and returns the recognized text to its owner. Each
 * click on the microphone image first checks the RECORD_AUDIO permission and then moves the status
 * through a cycle: start, then stop, then cancel. The handler is given to
 * MessageStatusRecogListener, and the messages that reach it go to handleMsg, which updates status
 * and the tv_rec label. A final result either shows a toast or is sent to recogniteListener before
 * the popup closes. Showing the popup dims the window, and dismissing it restores full brightness.
 */
package com.bradano.bubugao.huawei.popupwindow

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.utils.MyLogger
import com.bradano.bubugao.huawei.utils.ToastUtil
import com.bradano.bubugao.huawei.utils.recog.IStatus
import com.bradano.bubugao.huawei.utils.recog.MyRecognizer
import com.bradano.bubugao.huawei.utils.recog.listener.IRecogListener
import com.bradano.bubugao.huawei.utils.recog.listener.MessageStatusRecogListener
import com.bradano.bubugao.huawei.utils.voice.AutoCheck
import com.bradano.bubugao.huawei.utils.voice.CommonRecogParams
import com.bradano.bubugao.huawei.utils.voice.OnlineRecogParams
import com.bradano.bubugao.huawei.views.CommonPopupWindow
import com.bradano.bubugao.huawei.views.ripple.RippleBackground

/**
 * Description: 语音转文字弹出框
 */
class VoiceRecognizerPopupWindow(
    context: Context,
    layout: Int = R.layout.layout_voice_recognizer
) : CommonPopupWindow(context, layout), View.OnClickListener, PopupWindow.OnDismissListener,
    IStatus {
    /**
     * It must be declared before listener, because Kotlin initializes properties in declaration
     * order and listener passes it to its constructor.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            handleMsg(msg)
        }
    }

    /**
     * Receives the final recognized text only when it does not contain "识别错误". The popup is
     * dismissed right after the callback.
     */
    interface RecognitionListener {
        fun onResult(result: String)
    }

    var recogniteListener: RecognitionListener? = null

    private fun handleMsg(message: Message) {
        when (message.what) {
            IStatus.STATUS_NONE, IStatus.STATUS_READY, IStatus.STATUS_SPEAKING,
            IStatus.STATUS_RECOGNITION -> {
                status = message.what
                updateBtnTextByStatus()
            }
            IStatus.STATUS_FINISHED -> {
                // Only messages whose arg2 equals 1 stop the ripple and deliver a result. Any
                // other STATUS_FINISHED message just records the status.
                if (message.arg2 == 1) {
                    view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                    // On an error text the popup stays open and the user sees a toast. Otherwise
                    // the text is handed over and the popup is dismissed.
                    if (message.obj.toString().contains("识别错误"))
                        ToastUtil.showToast(context, "您说话声音太小，无法识别")
                    else {
                        recogniteListener?.onResult(message.obj.toString())
                        this.dismiss()
                    }
                }
                // STATUS_FINISHED has no branch in updateBtnTextByStatus, so the label stays as it
                // was. A click in STATUS_FINISHED still stops recognition.
                status = message.what
                updateBtnTextByStatus()
            }
            else -> {
            }
        }
    }

    // 当前识别状态，初始为 STATUS_NONE
    private var status = IStatus.STATUS_NONE

    /**
     * The order is handler, then listener, then myRecognizer, because each is built from the one
     * before it.
     */
    private val listener: IRecogListener = MessageStatusRecogListener(handler)

    // 识别参数
    private val apiParams: CommonRecogParams = OnlineRecogParams()

    private val myRecognizer = MyRecognizer(context, listener)

    /**
     * This runs after the properties above it, so myRecognizer already exists when the first click
     * arrives.
     */
    init {
        view.findViewById<ImageView>(R.id.iv_voice_recognize).setOnClickListener(this)

        //设置(显示/隐藏)监听器
        setOnDismissListener(this)
    }

    /**
     * Alpha 0.4 dims the window behind the popup until onDismiss sets it back to 1.
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        backgroundAlpha(0.4F)
    }

    override fun onDismiss() {
        //解决PopupWindow引起的窗口变暗问题
        backgroundAlpha(1F)
    }

    override fun onClick(view: View?) {

        // When permission is missing, the popup requests it and returns without changing status,
        // so the user must click again after granting it. The context must be an Activity here for
        // the cast to succeed.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                (context as Activity), arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_RECORD_AUDIO
            )
            return
        }

        // For example, the first click goes from STATUS_NONE to STATUS_WAITING_READY and shows
        // "停止录音". The second click stops recognition, moves to STATUS_STOPPED and shows
        // "取消整个识别过程". The third click cancels and returns to STATUS_NONE.
        when (status) {
            IStatus.STATUS_NONE -> // 初始状态
            {

                // 开始识别
                this.view.findViewById<RippleBackground>(R.id.rippleBackground).startRippleAnimation()
                start()
                // STATUS_WAITING_READY is set here before any callback arrives, so the button shows
                // "停止录音" at once. The next status message from the handler overwrites it.
                status = IStatus.STATUS_WAITING_READY
                updateBtnTextByStatus()
            }
            IStatus.STATUS_READY, IStatus.STATUS_SPEAKING, IStatus.STATUS_RECOGNITION,
            IStatus.STATUS_FINISHED, IStatus.STATUS_WAITING_READY -> {
                // 识别过程中，随时可以结束
                stop()
                this.view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                status = IStatus.STATUS_STOPPED
                updateBtnTextByStatus()
            }
            IStatus.STATUS_LONG_SPEECH_FINISHED, IStatus.STATUS_STOPPED -> {
                // 取消识别，回到初始状态
                cancel()
                this.view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                status = IStatus.STATUS_NONE
                updateBtnTextByStatus()
            }
        }
    }

    /**
     * Each handled status also re-enables tv_rec, and every status outside these branches leaves
     * the label untouched.
     */
    private fun updateBtnTextByStatus() {
        when (status) {
            IStatus.STATUS_NONE -> {
                view.findViewById<TextView>(R.id.tv_rec).text = "开始录音"
                view.findViewById<TextView>(R.id.tv_rec).isEnabled = true
            }
            IStatus.STATUS_READY, IStatus.STATUS_SPEAKING, IStatus.STATUS_RECOGNITION,
            IStatus.STATUS_WAITING_READY -> {
                view.findViewById<TextView>(R.id.tv_rec).text = "停止录音"
                view.findViewById<TextView>(R.id.tv_rec).isEnabled = true
            }
            IStatus.STATUS_LONG_SPEECH_FINISHED, IStatus.STATUS_STOPPED -> {
                view.findViewById<TextView>(R.id.tv_rec).text = "取消整个识别过程"
                view.findViewById<TextView>(R.id.tv_rec).isEnabled = true
            }
        }
    }

    /**
     * This runs the base setup and then fixes the popup height to the spacing200dp dimension in
     * pixels.
     */
    override fun intitPop() {
        super.intitPop()
        this.height = context.resources.getDimensionPixelSize(R.dimen.spacing200dp)
    }

    /**
     * 从默认 SharedPreferences 读取识别参数
     */
    private fun fetchParams(): Map<String, Any> {
        val sp =
            PreferenceManager.getDefaultSharedPreferences(context)
        return apiParams.fetch(sp)
    }

    @SuppressLint("HandlerLeak")
    fun start() {
        // Recognition parameters come from the default SharedPreferences, so changes there apply
        // on the next start.
        val params = fetchParams()
        // 自动检测常规错误
        val autoCheck =
            AutoCheck(context, @SuppressLint("HandlerLeak")
            object : Handler() {
                override fun handleMessage(msg: Message) {
                    // Only messages with what equal to 100 are handled. The check result is only
                    // logged and does not stop recognition from starting.
                    if (msg.what == 100) {
                        val autoCheck = msg.obj as AutoCheck
                        // The error message is read while holding the AutoCheck instance's lock.
                        synchronized(autoCheck) {
                            val message = autoCheck.obtainErrorMessage()
                            MyLogger.info("$message\n")
                        }
                    }
                }
            }, false)
        autoCheck.checkAsr(params)

        // This starts with the same params that AutoCheck received, right after the check is
        // launched.
        myRecognizer.start(params)
    }

    fun stop() {
        myRecognizer.stop()
    }

    fun cancel() {
        myRecognizer.cancel()
    }

    /**
     * The owner has to call this to release the recognizer. Nothing in this class calls it on
     * dismiss.
     */
    fun onDestroy() {
        myRecognizer.release()
    }


    companion object {
        /**
         * This is the request code passed to requestPermissions, and it identifies this request in
         * the activity's permission result callback.
         */
        const val REQUEST_RECORD_AUDIO = 100
    }
}
