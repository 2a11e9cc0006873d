/*
 * Wraps the platform SpeechRecognizer. init forwards its callbacks to an IRecogListener, and start
 * turns a parameter map into a recognition Intent. stop, cancel and release end listening or free
 * the engine. Each session reports ready, begin and end, then either a final result list or an
 * error code with a Chinese description, and closes with onAsrExit in both cases.
 */
package com.bradano.bubugao.huawei.utils.recog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.bradano.bubugao.huawei.utils.recog.listener.IRecogListener

/**
 * Speech recognition on Android's SpeechRecognizer, reporting to an IRecogListener.
 * Use it on the main thread and call release() when done.
 */
class MyRecognizer(context: Context, private val listener: IRecogListener) {

    /**
     * Created once per instance. SpeechRecognizer must be used from the main thread, which also
     * receives the callbacks below.
     */
    private val recognizer: SpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)

    init {
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = listener.onAsrReady()

            override fun onBeginningOfSpeech() = listener.onAsrBegin()

            // Volume, audio buffers, partial results and other events are ignored, so the listener
            // hears nothing between begin and end.
            override fun onRmsChanged(rmsdB: Float) {}

            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onEndOfSpeech() = listener.onAsrEnd()

            // Errors and results are both followed by onAsrExit, so a listener can treat exit as
            // the end of every session.
            override fun onError(error: Int) {
                listener.onAsrFinishError(error, errorText(error))
                listener.onAsrExit()
            }

            override fun onResults(results: Bundle?) {
                // A null Bundle or a missing list becomes an empty list, which the listener must
                // handle.
                listener.onAsrFinalResult(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) ?: emptyList<String>())
                listener.onAsrExit()
            }

            override fun onPartialResults(partialResults: Bundle?) {}

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
    }

    /** params: RecognizerIntent extras, as CommonRecogParams.fetch gives them. */
    fun start(params: Map<String, Any>) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // Only String, Int and Boolean values are copied. A Long, or a value of any other type, is
        // dropped without notice.
        for ((key, value) in params) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        recognizer.startListening(intent)
    }

    fun stop() {
        // stop ends audio capture but still lets a result or error arrive, while cancel abandons
        // the session.
        recognizer.stopListening()
    }

    fun cancel() {
        recognizer.cancel()
    }

    fun release() {
        // After destroy, this recognizer cannot be started again.
        recognizer.destroy()
    }

    private fun errorText(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络超时"
        SpeechRecognizer.ERROR_NETWORK -> "网络错误"
        SpeechRecognizer.ERROR_AUDIO -> "录音错误"
        SpeechRecognizer.ERROR_SERVER -> "服务端错误"
        SpeechRecognizer.ERROR_CLIENT -> "客户端错误"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "没有检测到说话"
        SpeechRecognizer.ERROR_NO_MATCH -> "没有匹配的识别结果"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "识别引擎忙"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "没有录音权限"
        else -> "未知错误"
    }
}
