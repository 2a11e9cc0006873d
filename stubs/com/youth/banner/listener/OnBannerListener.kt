// Stand-in for com.youth.banner.listener.OnBannerListener (Banner 1.4.x, not served by a registry).
package com.youth.banner.listener

interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
