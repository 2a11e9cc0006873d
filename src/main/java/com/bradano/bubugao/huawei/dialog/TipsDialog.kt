/*
 * Shows a cancelable two-button prompt with an optional title and message, and reports which
 * button was pressed through a listener. Each show call closes any dialog this instance still has
 * open. It then inflates a fresh layout, rebinds the view fields and installs click handlers. The
 * listener can be set beforehand, but show replaces it with its own argument, even when that is
 * null. The lateinit view fields exist only after the first show.
 */
package com.bradano.bubugao.huawei.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.utils.ScreenUtils

/**
 * Description: 自定义弹框
 */
class TipsDialog {

    private var mContext: Context? = null
    private var mDialog: Dialog? = null
    private var view: View? = null
    lateinit var hintTv: TextView
    lateinit var doubleLeftBtn: Button
    lateinit var doubleRightBtn: Button

    private var tvDialogTitle: TextView? = null

    fun show(context: Context, title: String, content: String, mListener: OnCustomDialogListener?) {
        // Closes the dialog from an earlier call, so repeated shows on one instance don't stack
        // windows.
        dismiss()
        mContext = context
        this.mListener = mListener
        mDialog = Dialog(context, R.style.CustomDialogStyle)
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null)
        mDialog!!.setContentView(view!!)
        hintTv = view!!.findViewById<View>(R.id.tv_common_dialog_hint) as TextView
        doubleLeftBtn = view!!.findViewById<View>(R.id.btn_common_dialog_double_left) as Button
        doubleRightBtn = view!!.findViewById<View>(R.id.btn_common_dialog_double_right) as Button
        tvDialogTitle = view!!.findViewById<View>(R.id.tv_dialog_title) as TextView
        mDialog!!.setCanceledOnTouchOutside(true)    //设置所点击外观，是否消失
        mDialog!!.setCancelable(true)       //设置是否可以点击消失
        val window = mDialog!!.window
        val wl = window!!.attributes
        //宽度自定义
        val screenWidth = ScreenUtils.getScreenWidth(mContext!!)
        // Leaves a margin on each side equal to the value dp2px returns for 40. If that value is
        // 120, a 1080-wide screen gives 1080 - 2*120 = 840.
        wl.width = screenWidth - 2 * ScreenUtils.dp2px(mContext!!, 40f)
        // The left button reports cancel and the right reports confirm. Each one notifies the
        // listener first and then closes the dialog.
        doubleLeftBtn.setOnClickListener {
            if (this.mListener != null) {
                this.mListener!!.onCancel()
            }
            dismiss()
        }

        doubleRightBtn.setOnClickListener {
            if (this.mListener != null) {
                this.mListener!!.onConfirm()
            }
            dismiss()
        }

        // An empty title or content keeps whatever text the layout already defines.
        if (!TextUtils.isEmpty(title)) {
            tvDialogTitle!!.text = title
        }
        if (!TextUtils.isEmpty(content)) {
            hintTv.text = content
        }

        mDialog!!.show()
    }

    private fun dismiss() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }

    private var mListener: OnCustomDialogListener? = null

    fun setOnCustomDialogListener(listener: OnCustomDialogListener) {
        mListener = listener
    }

    interface OnCustomDialogListener {
        fun onConfirm()
        fun onCancel()
    }
}
