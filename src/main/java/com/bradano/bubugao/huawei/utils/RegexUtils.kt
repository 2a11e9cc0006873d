/*
 * Checks mobile numbers against a single anchored pattern.
 */
package com.bradano.bubugao.huawei.utils

import java.util.regex.Pattern

object RegexUtils {
    private const val REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$"

    /**
     * Whether the input is exactly a mainland-China mobile number (11 digits starting 13-19).
     */
    fun isMobileExact(input: CharSequence): Boolean {
        // The whole input must match, so "13900001111" passes while "+8613900001111" fails.
        return input.isNotEmpty() && Pattern.matches(REGEX_MOBILE_EXACT, input)
    }
}
