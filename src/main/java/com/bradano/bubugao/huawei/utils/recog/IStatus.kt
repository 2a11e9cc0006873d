/*
 * Holds integer codes for recognition states, and a Handler branches on Message.what with them.
 * The values are not contiguous, so they only need to differ from one another.
 */
package com.bradano.bubugao.huawei.utils.recog

/**
 * Recognition states, sent as Message.what by MessageStatusRecogListener.
 */
interface IStatus {
    companion object {
        const val STATUS_NONE = 2
        const val STATUS_READY = 3
        const val STATUS_SPEAKING = 4
        const val STATUS_RECOGNITION = 5
        const val STATUS_FINISHED = 6
        const val STATUS_LONG_SPEECH_FINISHED = 7
        const val STATUS_STOPPED = 10
        const val STATUS_WAITING_READY = 8001
    }
}
