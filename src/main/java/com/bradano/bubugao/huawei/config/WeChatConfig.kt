/*
 * Groups compile-time constants for WeChat app, secret, partner and payment package values, plus
 * QQ app credentials and a WeChat username.
 */
package com.bradano.bubugao.huawei.config

object WeChatConfig {
    //微信分享 APPID
    const val APPID = "YOUR_WECHAT_APP_ID"
    //微信分享 密匙
    const val APPSECRET = "YOUR_WECHAT_APP_SECRET"
    //微信分享 商户号
    const val PARTNERID = "YOUR_WECHAT_PARTNER_ID"
    const val PACKAGE_VALUE = "Sign=WXPay"
    const val QQAPPID = "YOUR_QQ_APP_ID"
    const val QQAPPSECRET = "YOUR_QQ_APP_SECRET"
    const val USERNAME = "YOUR_WECHAT_USERNAME"
}
