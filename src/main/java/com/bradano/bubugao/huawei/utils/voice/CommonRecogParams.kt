/*
 * Reads speech recognition extras from SharedPreferences under the RecognizerIntent key names, and
 * uses a default for any key that was never saved.
 */
package com.bradano.bubugao.huawei.utils.voice

import android.content.SharedPreferences
import android.speech.RecognizerIntent

/**
 * Recognition parameters (RecognizerIntent extras) from the settings in SharedPreferences.
 */
open class CommonRecogParams {

    open fun fetch(sp: SharedPreferences): Map<String, Any> {
        val map = HashMap<String, Any>()
        map[RecognizerIntent.EXTRA_LANGUAGE_MODEL] =
            sp.getString(RecognizerIntent.EXTRA_LANGUAGE_MODEL, null) ?: RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        // Without a saved value, the recognizer is asked for one result only.
        map[RecognizerIntent.EXTRA_MAX_RESULTS] = sp.getInt(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        return map
    }
}
