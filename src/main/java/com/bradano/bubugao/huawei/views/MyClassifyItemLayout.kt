/*
 * Hosts a full-size ListView whose adapter builds centred TextViews from menuList; the row at
 * selectPosition gets bold text and the select colour, every other row the unselect colour. The
 * setters only store values, and setMenuAdapter and later getView calls read them, so the list and
 * the divider choice must be set before setMenuAdapter. A row click moves selectPosition, redraws
 * the rows and then tells the listener.
 */
package com.bradano.bubugao.huawei.views

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

/**
 * The left menu of the category screen: one row per name, the selected row highlighted.
 * Call the setters, then setMenuAdapter().
 */
class MyClassifyItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnClickMenuItemListener {
        fun OnClickMenu(position: Int)
    }

    private val listView = ListView(context)
    private var menuList: Array<String> = emptyArray()
    private var selectPosition = 0
    /**
     * Both colours start as the same resource, so until a setter is called, selected and
     * unselected rows differ only by bold text.
     */
    private var selectColor = android.R.color.white
    private var unSelectColor = android.R.color.white
    private var showDivideLine = false
    private var listener: OnClickMenuItemListener? = null

    init {
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        listView.setOnItemClickListener { _, _, position, _ ->
            selectPosition = position
            (listView.adapter as BaseAdapter).notifyDataSetChanged()
            listener?.OnClickMenu(position)
        }
    }

    fun setUnSelectViewBackground(@ColorRes color: Int) {
        unSelectColor = color
    }

    fun setSelectViewBackground(@ColorRes color: Int) {
        selectColor = color
    }

    fun setOnClickMenuItemListener(listener: OnClickMenuItemListener) {
        this.listener = listener
    }

    /**
     * Only stores the index; rows show it on their next getView, so call it before setMenuAdapter
     * or before the rows are redrawn.
     */
    fun setDefaultSelectPosition(position: Int) {
        selectPosition = position
    }

    fun setShowDivideLine(show: Boolean) {
        showDivideLine = show
    }

    fun setMenuList(menuList: Array<String>) {
        this.menuList = menuList
    }

    fun setMenuAdapter() {
        if (!showDivideLine) listView.divider = null
        listView.adapter = object : BaseAdapter() {
            override fun getCount() = menuList.size

            override fun getItem(position: Int) = menuList[position]

            override fun getItemId(position: Int) = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row handed back by the list is reused. New rows get a 50 dp minimum
                // height, for example 100 px at density 2.
                val tv = convertView as TextView? ?: TextView(context).apply {
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    minHeight = (50 * resources.displayMetrics.density).toInt()
                }
                val selected = position == selectPosition
                tv.text = menuList[position]
                tv.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
                tv.setBackgroundColor(ContextCompat.getColor(context, if (selected) selectColor else unSelectColor))
                return tv
            }
        }
    }
}
