/*
 * Binds detail rows: the item's name as title and all entries of ary joined with no separator as
 * content.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Detail

class GoodsDetailsInfoAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<Detail>
) : BaseRvAdapter<Detail>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Detail, position: Int) {
        holder.setText(R.id.tv_title, data.name)

        // An empty ary leaves content empty, and a joined result equal to the text "null" is also
        // shown as blank.
        var content = ""
        data.ary.forEach {
            content += it
        }

        holder.setText(R.id.tv_content, if (content == "null") "" else content)
    }

}
