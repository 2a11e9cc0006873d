// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (not served): the platforms used here.
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val showWord: String) {
    WEIXIN("微信"),
    QQ("QQ")
}
