/*
 * Scans QR codes from the camera preview or from an image picked in the gallery, and sends both
 * kinds of result to one handler. The capture base class delivers camera decodes through
 * dealDecode, while a picked image comes back through onActivityResult; both end in dealQrcode.
 * That handler beeps, then either opens the course list with the marker text stripped or shows a
 * tips dialog whose confirm button restarts scanning. tipsDialog and service are set in onCreate,
 * so the decode paths rely on onCreate having run first.
 */
package com.bradano.bubugao.huawei.components.mine

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.TextView

import com.google.zxing.client.android.AutoScannerView
import com.google.zxing.client.android.BaseCaptureActivity
import com.google.zxing.Result
import com.google.zxing.i.a_2
import com.google.zxing.i.c_2
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.components.course.CourseListByQrCodeActivity
import com.bradano.bubugao.huawei.dialog.TipsDialog
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ActivityManager
import com.bradano.bubugao.huawei.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent

class QrCodeActivity : BaseCaptureActivity() {

    /**
     * Request code sent with the picker intent; onActivityResult acts only on results that carry
     * this same value (256).
     */
    private val IMAGE_CODE = 0x100
    private lateinit var tipsDialog: TipsDialog
    private lateinit var service: RetrofitService

    override fun getSurfaceView(): SurfaceView {
        return findViewById(R.id.preview_view)
    }

    override fun dealDecode(rawResult: Result?, barcode: Bitmap?, scaleFactor: Float) {
        // rawResult is force-unwrapped, so a null result from the base class throws here rather
        // than being treated as a foreign code.
        dealQrcode(rawResult!!.text.toString())
    }

    private fun dealQrcode(str: String) {
        Logger.d("qrcode result %s", str)
        playBeepSoundAndVibrate(true, false)
        if (str.contains("lewen:/")) {
            val intent = Intent(this, CourseListByQrCodeActivity::class.java)
            intent.putExtra("url_by_code", str.replace("lewen:/", ""))
            startActivity(intent)
            // Finishing the scanner means back navigation from the course list does not land on it
            // again.
            finish()
        } else {
            // Confirm calls reScan so scanning resumes; cancel leaves the scanner as it is.
            tipsDialog.show(this, "温馨提示", "该二维码不属于平台所有", object : TipsDialog.OnCustomDialogListener {
                override fun onConfirm() {
                    reScan()
                }

                override fun onCancel() {

                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_capture)

        tipsDialog = TipsDialog()
        ActivityManager.getInstances().addActivity(this)
        StatusBarUtil.statusBarLightMode(this, true)
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)

        findViewById<TextView>(R.id.tvSelectIcon).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.action = Intent.ACTION_PICK;
                intent.type = "image/*";
                startActivityForResult(intent, IMAGE_CODE)
            }
        })
    }

    /**
     * 处理其他页面的返回数据；
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; the branch runs whenever this request comes back with a
        // non-null Intent.
        if (requestCode == IMAGE_CODE && data != null){
            val photoUri = data.data

            //通过uri获取文件绝对路径
            val filePath = a_2.a(this, photoUri)
            val bitmap = c_2.a(filePath)
            // A picture that cannot be read is answered like a code that is not the platform's.
            val result = if (bitmap == null) "" else c_2.a(bitmap)

            dealQrcode(result)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        val autoscannerView = findViewById<AutoScannerView>(R.id.autoscanner_view)
        // The camera manager is handed to the overlay view again on every resume.
        autoscannerView.setCameraManager(cameraManager)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
