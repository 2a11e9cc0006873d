package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.d_2
import com.bumptech.glide.e.g
import com.bumptech.glide.load.b.i
import com.bumptech.glide.load.d.a.l
import com.bumptech.glide.load.m
import com.bradano.bubugao.huawei.R

object GlideUtils {
    fun loadImageView(mContext: Context, path: String, mImageView: ImageView) {
       // All four loaders build the same option chain around ic_default_icon, so changing the
       // default image means editing each method.
       val options = g().f(R.mipmap.ic_default_icon).h(R.mipmap.ic_default_icon).b(i.a)
        d_2.c(mContext).b(path).a(options).a(mImageView)
    }

    fun loadImageView(mContext: Context, @DrawableRes resourceId: Int, mImageView: ImageView) {
        val options = g().f(R.mipmap.ic_default_icon).h(R.mipmap.ic_default_icon).b(i.a)
        d_2.c(mContext).b(resourceId).a(options).a(mImageView)
    }

    fun loadAsCircle(context: Context, url: String, target: ImageView) {
        // Differs from loadImageView only by starting the chain from g.a(l() as m) instead of g().
        val request = g.a(l() as m).f(R.mipmap.ic_default_icon).h(R.mipmap.ic_default_icon).b(i.a)
        d_2.c(context).b(url).a(request).a(target)
    }

    fun loadAsCircle(context: Context, @DrawableRes resourceId: Int, target: ImageView) {
        val request = g.a(l() as m).f(R.mipmap.ic_default_icon).h(R.mipmap.ic_default_icon).b(i.a)
        d_2.c(context).b(resourceId).a(request).a(target)
    }
}
