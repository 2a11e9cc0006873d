/*
 * Forwards each recognition callback to a Handler as a Message that carries a status code and a
 * Chinese text, and flags the message that ends the session.
 */
package com.bradano.bubugao.huawei.utils.recog.listener

import android.os.Handler
import android.os.Message
import com.bradano.bubugao.huawei.utils.recog.IStatus

/**
 * Turns recognition events into Messages: what = the IStatus state. The end of a session is
 * what = STATUS_FINISHED with arg2 = 1 and obj = the recognised text, or a text containing
 * "识别错误" when recognition failed.
 */
class MessageStatusRecogListener(private val handler: Handler) : IRecogListener {

    override fun onAsrReady() {
        send(IStatus.STATUS_READY, "引擎就绪，可以开始说话。", false)
    }

    override fun onAsrBegin() {
        send(IStatus.STATUS_SPEAKING, "检测到用户说话", false)
    }

    override fun onAsrEnd() {
        send(IStatus.STATUS_RECOGNITION, "检测到用户说话结束", false)
    }

    override fun onAsrFinalResult(results: List<String>) {
        // An empty list or a blank top result goes through the error path, so the handler still
        // gets one FINISHED message with arg2 set to 1.
        if (results.isEmpty() || results[0].isBlank()) onAsrFinishError(7, "没有匹配的识别结果")
        else send(IStatus.STATUS_FINISHED, results[0], true)
    }

    override fun onAsrFinishError(errorCode: Int, descMessage: String) {
        send(IStatus.STATUS_FINISHED, "识别错误，错误码：$errorCode，$descMessage", true)
    }

    override fun onAsrExit() {
        send(IStatus.STATUS_NONE, "识别引擎结束并空闲中", false)
    }

    private fun send(status: Int, text: String, end: Boolean) {
        // Message.obtain sets the target, what and obj. arg2 then flags the end message, and
        // sendMessage queues it on the handler's Looper.
        val msg = Message.obtain(handler, status, text)
        msg.arg2 = if (end) 1 else 0
        handler.sendMessage(msg)
    }
}
