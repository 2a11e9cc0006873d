/*
 * Provides small TextView helpers: a 60-second resend countdown, and text led by a drawable of a
 * given size.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.os.CountDownTimer
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.widget.TextView

object CommonUtils {

    /**
     * SMS-code countdown: the view is disabled and shows the seconds left for 60 s, then reads
     * "重新获取" and is enabled again.
     */
    fun setCountdorw(view: TextView) {
        view.isEnabled = false
        object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 59 400 ms left shows "60s" and 1 200 ms shows "2s". The timer is
                // not kept anywhere, so it cannot be cancelled and always runs on to onFinish.
                view.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                view.text = "重新获取"
                view.isEnabled = true
            }
        }.start()
    }

    /**
     * Sets the text after a leading icon of width x height dp (offset left/top dp).
     */
    fun setImageText(context: Context, tv: TextView, text: String, @DrawableRes icon: Int,
                     left: Int, top: Int, width: Int, height: Int) {
        // The leading space is a placeholder that the ImageSpan below covers over the range 0..1.
        val spannableString = SpannableString(" " + text)
        val drawable = ContextCompat.getDrawable(context, icon)
        // The bounds are in px. At density 2, left 0, top 2, width 16 and height 16 give (0, 4,
        // 32, 36), so top moves the icon down.
        drawable!!.setBounds(ScreenUtils.dp2px(context, left.toFloat()), ScreenUtils.dp2px(context, top.toFloat()),
                ScreenUtils.dp2px(context, (left + width).toFloat()), ScreenUtils.dp2px(context, (top + height).toFloat()))
        spannableString.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = spannableString
    }
}
