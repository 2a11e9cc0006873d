/*
 * Shows each ReplyImage in a grid cell. Tapping a cell opens ImageBrowserAcitvity with the URLs of
 * all images in dataList and the tapped position.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ReplyImage
import com.bradano.bubugao.huawei.imagebrowser.ImageBrowserAcitvity

class ArticleImageAdapter : BaseRvAdapter<ReplyImage> {

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<ReplyImage>) : super(context, layoutId, mDatas)

    /**
     * This buffer is reused across taps and is cleared and refilled on each click, so it holds
     * dataList as it is at click time.
     */
    private val imgList = mutableListOf<String>()

    override fun convert(holder: ViewHolder, data: ReplyImage, position: Int) {

        holder.setImageRes(context, data.imgUrl, R.id.riv_image)
        holder.getView(R.id.riv_image).setOnClickListener {
            imgList.clear()
            for (image in dataList) {
                imgList.add(image.imgUrl)
            }
            val intent = Intent(context, ImageBrowserAcitvity::class.java)
            // The position works as an index into the URL array below, because both follow
            // dataList order.
            intent.putExtra("item_position", position)
            intent.putExtra("imgUrl", imgList.toTypedArray())
            context.startActivity(intent)
        }


    }
}
