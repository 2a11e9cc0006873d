/*
 * Shows a three-button popup that lets the user take a photo or pick one from the gallery, sends
 * the image through a crop screen, and reports the cropped file's path to a listener. The host
 * Activity must forward its results to onActivityResult. Capture and pick results lead to
 * gotoClipActivity, and the crop result is turned into a path. tempFile is shared between
 * gotoCamera and the capture result, so a capture must start before its result is handled. The
 * context is cast to Activity for every launch and permission request, so it must be one.
 */
package com.bradano.bubugao.huawei.popupwindow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.utils.FileUtil
import com.bradano.bubugao.huawei.views.CommonPopupWindow
import com.bradano.bubugao.huawei.views.photo.ClipImageActivity
import com.orhanobut.logger.Logger
import java.io.File

class TakePhotoPopupWindow(context: Context, layout: Int) : CommonPopupWindow(context, layout) {

    companion object {
        /**
         * 开启相机
         */
        const val REQUEST_CAPTURE = 100
        /**
         * 打开图库
         */
        const val REQUEST_PICK = 101
        /**
         * 裁剪图片
         */
        const val REQUEST_CROP_PHOTO = 102
        /**
         * 裁剪圆形图片
         */
        const val CLIP_TYPE_CIRCLE = 1
        /**
         * 裁剪矩形图片
         */
        const val CLIP_TYPE_RECTANGLE = 2

        /**
         * Permission request codes. The gallery button sends 103 and the camera button sends 104;
         * this class reads neither of them back.
         */
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104
    }
    /**
     * 临时缓存文件
     */
    private lateinit var tempFile: File
    /**
     * 裁剪的形状
     */
    var clipType: Int = 0
    /**
     * 外部接口监听
     */
    var mListener: OnCallBackImagePathListener? = null


    init {
        setAnimationStyle(R.style.AnimationChooseImage)

        (getView().findViewById(R.id.btn_camera) as TextView).setOnClickListener {
            // Storage and camera are both checked, and all three permissions are requested. In
            // that branch this tap does not open the camera.
            if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                )
            } else {
                //调用相机
                gotoCamera()
            }
            // Dismissal happens in both branches, so after granting permissions the user has to
            // open the popup and tap again.
            dismiss()
        }
        (getView().findViewById(R.id.btn_photo) as TextView).setOnClickListener {

            // Only write-storage is checked here, yet all three permissions are requested when it
            // is missing.
            if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                        READ_EXTERNAL_STORAGE_REQUEST_CODE
                )
            } else {
                //调用图库
                gotoPhoto()
            }
            dismiss()
        }
        (getView().findViewById(R.id.btn_cancel) as TextView).setOnClickListener {
            dismiss()
        }
        // The field's initial 0 is replaced with the circle shape. A caller can set
        // CLIP_TYPE_RECTANGLE afterwards, before a crop starts, because gotoClipActivity reads
        // clipType when it builds the intent.
        clipType = CLIP_TYPE_CIRCLE
    }


    /**
     * 去图库
     */
    private fun gotoPhoto() {
        Logger.d("*****************打开图库********************")
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        (context as Activity).startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK)
    }

    /**
     * 调用照相机
     */
    private fun gotoCamera() {
        Logger.d("*****************打开相机********************")
        // The name comes from the current time in milliseconds, for example 1500000000000.jpg,
        // placed in the directory path that FileUtil.checkDirPath returns for external storage
        // plus /image/.
        tempFile = File(
                FileUtil.checkDirPath(Environment.getExternalStorageDirectory().path + "/image/"),
                "${System.currentTimeMillis()}.jpg"
        )
        val intent = Intent("android.media.action.IMAGE_CAPTURE")// 启动系统相机

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // 通过FileProvider创建一个content类型的Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider. getUriForFile(context, "com.bradano.bubugao.huawei.fileProvider", tempFile))

        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        }
        (context as Activity).startActivityForResult(intent, REQUEST_CAPTURE)// 参数常量为自定义的request code, 在取返回结果时有用

    }

    /**
     * A null Uri starts no crop and reports nothing.
     */
    fun gotoClipActivity(uri: Uri?) {
        if (uri == null) {
            return
        }
        val intent = Intent()
        intent.setClass(context, ClipImageActivity::class.java)
        intent.putExtra("type", clipType)
        intent.data = uri
        (context as Activity).startActivityForResult(intent, REQUEST_CROP_PHOTO)
    }

    /**
     * 相机、图库回调返回处理
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Unknown request codes are ignored. Any result other than RESULT_OK, such as a cancel,
        // ends the flow without calling the listener.
        when (requestCode) {
            REQUEST_CAPTURE -> { // 调用相机拍照
                if (resultCode == Activity.RESULT_OK) {
                    // The camera returns no data here; the photo is at tempFile. That file was set
                    // by gotoCamera, so this branch needs gotoCamera to have run on this same
                    // instance.
                    gotoClipActivity(Uri.fromFile(tempFile))
                }

            }
            REQUEST_PICK -> {  // 直接从相册获取
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's result data carries the chosen image's Uri.
                    gotoClipActivity(intent!!.data)// 从相册取图片
                }
            }
            REQUEST_CROP_PHOTO -> {  // 取得裁剪后的图片
                if (resultCode == Activity.RESULT_OK) {
                    val uri = intent!!.data
                    if (uri == null) {
                        return
                    }
                    // Converts the cropped image's Uri to a filesystem path. The listener, if one
                    // is set, receives only that path string.
                    val path = FileUtil.getRealFilePathFromUri(context, uri)
                    if (mListener != null) {
                        mListener!!.onSelectImagePath(path!!)
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the final cropped image path.
     */
    interface OnCallBackImagePathListener {
        fun onSelectImagePath(path: String)
    }
}
