/*
 * Adds a language to the base extras, defaulting to zh-CN, and asks the recognizer not to prefer
 * offline recognition.
 */
package com.bradano.bubugao.huawei.utils.voice

import android.content.SharedPreferences
import android.speech.RecognizerIntent

/**
 * Parameters for recognition by an online service, in Mandarin unless the settings say otherwise.
 */
class OnlineRecogParams : CommonRecogParams() {

    override fun fetch(sp: SharedPreferences): Map<String, Any> {
        // The parent's result is copied into a HashMap because the declared return type is a
        // read-only Map that cannot be written to.
        val map = HashMap(super.fetch(sp))
        map[RecognizerIntent.EXTRA_LANGUAGE] = sp.getString(RecognizerIntent.EXTRA_LANGUAGE, null) ?: "zh-CN"
        map[RecognizerIntent.EXTRA_PREFER_OFFLINE] = false
        return map
    }
}
