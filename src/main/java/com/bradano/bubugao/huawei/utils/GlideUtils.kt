/*
 * Loads images into ImageView targets through Glide, from either a string path or URL or a
 * drawable resource id. Every request uses the same default icon as both placeholder and error
 * image, and caches on disk. The circle variants add a CircleCrop transform, so the image is drawn
 * cropped to a circle.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bradano.bubugao.huawei.R

object GlideUtils {
    fun loadImageView(mContext: Context, path: String, mImageView: ImageView) {
       // DiskCacheStrategy.ALL keeps both the source data and the decoded, transformed result on
       // disk, so repeat loads of the same path can skip fetching and decoding again.
       val options = RequestOptions().placeholder(R.mipmap.ic_default_icon).error(R.mipmap.ic_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(mContext).load(path).apply(options).into(mImageView)
    }

    fun loadImageView(mContext: Context, @DrawableRes resourceId: Int, mImageView: ImageView) {
        val options = RequestOptions().placeholder(R.mipmap.ic_default_icon).error(R.mipmap.ic_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(mContext).load(resourceId).apply(options).into(mImageView)
    }

    fun loadAsCircle(context: Context, url: String, target: ImageView) {
        // Differs from loadImageView only by starting the chain from RequestOptions.bitmapTransform(CircleCrop()) instead of RequestOptions().
        val request = RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_default_icon).error(R.mipmap.ic_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context).load(url).apply(request).into(target)
    }

    fun loadAsCircle(context: Context, @DrawableRes resourceId: Int, target: ImageView) {
        val request = RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_default_icon).error(R.mipmap.ic_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context).load(resourceId).apply(request).into(target)
    }
}
