/*
 * Shows each delivery address with name, phone, and the province, city, district and street joined
 * without separators, plus a default-address check box. Edit, delete and taps on the row body all
 * go to onItemChildClick, so handlers tell them apart by view id. A change to the default box goes
 * to OnDefaultCheckedChangeListener with the row position.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.CheckBox
import android.widget.CompoundButton
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.DataAddress

/**
 * 收货地址列表适配器，默认地址排在第一位
 */
class ReceiveAddressAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DataAddress>) :
    BaseRvAdapter<DataAddress>(context, layoutId, mDatas) {

    /**
     * Optional; if none is set, check changes are ignored.
     */
    private var defaultListener: OnDefaultCheckedChangeListener? = null

    fun setOnDefaultCheckedChangeListener(listener: OnDefaultCheckedChangeListener) {
        defaultListener = listener
    }

    override fun convert(holder: ViewHolder, data: DataAddress, position: Int) {
        holder.setText(R.id.tv_user_name, data.cname)
        holder.setText(R.id.tv_phone, data.cmobile)
        holder.setText(R.id.tv_address, data.province + data.city + data.district + data.daddr)
        val cbDefault = holder.getView(R.id.cb_default) as CheckBox
        // The check state is set without a listener, so only a user's tap reports a change.
        cbDefault.setOnCheckedChangeListener(null)
        // A defaultFlag of "Y" marks the default address. Any other value, null included, leaves
        // the box unchecked.
        cbDefault.isChecked = data.defaultFlag == "Y"
        cbDefault.setOnCheckedChangeListener { button, checked ->
            defaultListener?.onDefaultCheckedChange(button, checked, position)
        }
        holder.getView(R.id.tv_update_address).setOnClickListener {
            onItemClickListener?.onItemChildClick(it, position)
        }
        holder.getView(R.id.tv_delete_address).setOnClickListener {
            onItemClickListener?.onItemChildClick(it, position)
        }
        holder.getView(R.id.itemContainer).setOnClickListener {
            onItemClickListener?.onItemChildClick(it, position)
        }
    }

    interface OnDefaultCheckedChangeListener {
        fun onDefaultCheckedChange(button: CompoundButton, checked: Boolean, position: Int)
    }
}
