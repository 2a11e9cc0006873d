/*
 * Defines the callbacks for one recognition session, which ends in a result or an error and then
 * in onAsrExit.
 */
package com.bradano.bubugao.huawei.utils.recog.listener

/**
 * What MyRecognizer reports during one recognition session.
 */
interface IRecogListener {
    /** Ready: the user may speak. */
    fun onAsrReady()

    fun onAsrBegin()

    fun onAsrEnd()

    /**
     * The list may be empty.
     */
    fun onAsrFinalResult(results: List<String>)

    fun onAsrFinishError(errorCode: Int, descMessage: String)

    /** The session is over and the recognizer idle. */
    fun onAsrExit()
}
