/*
 * A Spinner adapter for region choices. Both the closed spinner and its drop-down use the
 * platform's simple layouts and show each item's region_name in text1. Item ids are simply the
 * positions.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bradano.bubugao.huawei.bean.DataRegion

/**
 * 省、市、县下拉列表适配器，显示 region_name
 */
class RegionAdapter(private val context: Context, private val list: MutableList<DataRegion>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): DataRegion = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        bindView(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup?, layoutId: Int): View {
        // A recycled convertView is reused as is, so only its text1 is rebound.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        (view.findViewById<TextView>(android.R.id.text1)).text = list[position].region_name
        return view
    }
}
