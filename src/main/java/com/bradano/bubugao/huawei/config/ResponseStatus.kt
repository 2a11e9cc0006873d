/*
 * Status codes are digit strings, so the leading zeros in OK matter.
 */
package com.bradano.bubugao.huawei.config

object ResponseStatus {
    const val INVALID_TOKEN = "10006"
    const val OUTDATED_TOKEN = "10005"
    const val OK = "00000"
    const val ALREADY_TICK = "99999"
    const val SMS_ALREADY_SEND = "21005"
}
