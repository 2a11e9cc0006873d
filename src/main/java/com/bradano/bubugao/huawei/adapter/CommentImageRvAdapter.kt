/*
 * Feeds the image grid of a comment being written. Position 0 is always the camera button, and
 * every later position shows an image loaded from its path string. Clicks go to two optional
 * listeners that the owner assigns; if none is set, taps do nothing.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.huawei.R

/**
 * Description: 发布评论中上传图片的RecylerView的Adapter
 */
class CommentImageRvAdapter : BaseRvAdapter<String> {

    var uploadListener: OnUploadButtonClickListener? = null
    var itemDeleteListener: OnItemDeleteButtonClickListener? = null

    companion object {
        private const val TYPE_UPLOAD_BUTTON = 0
        private const val TYPE_UPLOAD_IMAGE = 1
    }

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<String>) : super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: String, position: Int) {
        // The string bound at position 0 is not used, so the image paths start at index 1 of the
        // list.
        when (getItemViewType(position)) {
            TYPE_UPLOAD_BUTTON -> {
                holder.setImageRes(context, R.mipmap.ic_camera, R.id.civ_publish)
                holder.getView(R.id.iv_delete).visibility = View.GONE
                holder.getView(R.id.civ_publish).setOnClickListener { uploadListener?.onUploadButtonClick(it) }
            }
            TYPE_UPLOAD_IMAGE -> {
                holder.getView(R.id.iv_delete).visibility = View.VISIBLE
                holder.setImageRes(context, data, R.id.civ_publish)
                // The position passed to the listener is the one captured at bind time.
                holder.getView(R.id.iv_delete).setOnClickListener { itemDeleteListener?.onItemDeleteButtonClick(it, position) }
            }
        }
    }

    /**
     * Example: a list of three entries gives one button row and two image rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_UPLOAD_BUTTON
        } else {
            TYPE_UPLOAD_IMAGE
        }
    }

    interface OnUploadButtonClickListener {
        fun onUploadButtonClick(v: View?)
    }

    interface OnItemDeleteButtonClickListener {
        fun onItemDeleteButtonClick(v: View?, position: Int)
    }
}
