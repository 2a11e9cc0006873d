/*
 * Holds compile-time string constants for third-party SDK keys and Huawei application, merchant
 * and payment key values.
 */
package com.bradano.bubugao.huawei.config

object ThirdPartyConfig {
    const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"
    const val HW_APPLICATION_ID = "YOUR_HW_APPLICATION_ID"
    const val HW_MERCHANT_ID = "YOUR_HW_MERCHANT_ID"
    const val HW_PAY_PUB_KEY = "YOUR_HW_PAY_PUB_KEY"
}
