/*
 * Runs recognition prerequisite checks on a new thread and reports back through a Handler. The
 * errors list is filled under the object's lock and read under the same lock.
 */
package com.bradano.bubugao.huawei.utils.voice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.content.ContextCompat

/**
 * Checks, off the main thread, what recognition needs (permissions, a recognition service, the
 * parameters), then posts what = 100 with obj = this; obtainErrorMessage() gives the findings.
 */
class AutoCheck(context: Context, private val handler: Handler, private val enableOffline: Boolean) {

    /**
     * Keeps the application context, so the background thread does not hold the caller's activity.
     */
    private val context = context.applicationContext
    private val errors = ArrayList<String>()

    fun checkAsr(params: Map<String, Any>) {
        Thread {
            // Takes this object's lock, the same one @Synchronized takes below, so
            // obtainErrorMessage never sees the list half rebuilt.
            synchronized(this) {
                errors.clear()
                if (!granted(Manifest.permission.RECORD_AUDIO)) errors.add("缺少录音权限 RECORD_AUDIO")
                // The network permission is checked only when offline mode is off.
                if (!enableOffline && !granted(Manifest.permission.INTERNET)) errors.add("在线识别缺少网络权限 INTERNET")
                if (!SpeechRecognizer.isRecognitionAvailable(context)) errors.add("本机没有可用的语音识别服务")
                // Only the key's presence is checked, not its value.
                if (params[RecognizerIntent.EXTRA_LANGUAGE_MODEL] == null) errors.add("识别参数缺少 ${RecognizerIntent.EXTRA_LANGUAGE_MODEL}")
            }
            // Inside the lambda, this is the AutoCheck. The message is sent after the lock is
            // released.
            handler.sendMessage(Message.obtain(handler, 100, this))
        }.start()
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @Synchronized
    fun obtainErrorMessage(): String =
        if (errors.isEmpty()) "识别检查通过" else "识别检查发现问题：\n" + errors.joinToString("\n")
}
