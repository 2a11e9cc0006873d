package com.bradano.bubugao.huawei.config

/**
 * Codes are strings, so compare them with string equality; the Int 2 never matches WXPAY.
 */
object PayMode {

    //微信
    const val WXPAY = "2"

    //支付宝
    const val ALIPAY = "1"

    //对公转账
    const val PUBLIC_TRANSFER = "4"

    //余额支付
    const val BALANCE_PAY = "5"

    /*华为的支付方式*/
    const val HW_PAY = "6"

}
