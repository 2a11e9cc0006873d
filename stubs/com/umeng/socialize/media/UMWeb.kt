// Stand-in for Umeng share's com.umeng.socialize.media.UMWeb (not served): a link to share.
package com.umeng.socialize.media

class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
    private var thumbImage: UMImage? = null

    fun setThumb(thumb: UMImage) {
        thumbImage = thumb
    }
}
