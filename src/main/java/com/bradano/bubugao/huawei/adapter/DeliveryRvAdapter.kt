/*
 * Fills each row of a delivery timeline with a description and a time. It also hides the connector
 * line under the last row.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.huawei.R

class DeliveryRvAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<String>) : BaseRvAdapter<String>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: String, position: Int) {
        holder.setText(R.id.tv_delivery_desc, String.format(context.resources
                .getString(R.string.delivery_info_desc_text, "广州市", "快件已签收，感谢您使用中通快递！感谢使用中通快递，期待再次为您服务")))

        holder.setText(R.id.tv_delivery_time, "2017-07-07 08:59:26")

        // Only the final row hides its line. For example, a list of three hides it at position 2
        // and shows it at positions 0 and 1.
        if (position == dataList.size - 1) {
            holder.getView(R.id.line).visibility = View.GONE
        } else {
            holder.getView(R.id.line).visibility = View.VISIBLE
        }
    }
}
