/*
 * A banner loader that expects each banner item to be an Advert and loads its adPic through
 * GlideUtils. Any other item type throws at the cast.
 */
package com.bradano.bubugao.huawei.base

import android.content.Context
import android.widget.ImageView
import com.bradano.bubugao.huawei.bean.Advert
import com.bradano.bubugao.huawei.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

/**
 * Banner image loader for ad beans: shows the ad picture.
 */
class CircleAdvertImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        GlideUtils.loadImageView(context, (path as Advert).adPic, imageView)
    }
}
