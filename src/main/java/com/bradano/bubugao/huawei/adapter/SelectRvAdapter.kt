/*
 * Adds a select mode to BaseRvAdapter. Subclasses bind rows in onConvert and keep the selection
 * state themselves through isSelect and setSelect. This class shows the check view, keeps it in
 * step with that stored state and reports changes. Setting isSelectMode redraws every row. After
 * each user change, onSelectChangeListener receives whether all rows are selected, which a
 * select-all box can mirror.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.CompoundButton

/**
 * A list whose rows show a check view (getCheckViewId) in select mode. In select mode a row tap
 * toggles its selection; otherwise it reports onItemClick.
 */
abstract class SelectRvAdapter<T>(context: Context, @LayoutRes layoutId: Int, list: MutableList<T>) :
        BaseRvAdapter<T>(context, layoutId, list) {

    var isSelectMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Called after the user changes a selection, with whether every row is now selected.
     */
    var onSelectChangeListener: ((allSelected: Boolean) -> Unit)? = null

    abstract fun isSelect(position: Int): Boolean

    abstract fun setSelect(position: Int, select: Boolean)

    abstract fun onConvert(holder: ViewHolder, data: T, position: Int)

    abstract fun getCheckViewId(): Int

    override fun convert(holder: ViewHolder, data: T, position: Int) {
        onConvert(holder, data, position)
        val checkView = holder.getView(getCheckViewId()) as CompoundButton
        checkView.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        // Every bind reloads the check from stored state, so a recycled row never keeps the
        // previous row's tick.
        checkView.isChecked = isSelect(position)
        // The box has already toggled itself when this runs, so its new state is written back.
        checkView.setOnClickListener {
            setSelect(position, checkView.isChecked)
            onSelectChangeListener?.invoke(isAllSelected())
        }
        holder.itemView.setOnClickListener {
            if (isSelectMode) {
                // A disabled check view makes its row do nothing in select mode. Subclasses can
                // disable it in onConvert, which runs first, to lock an item.
                if (checkView.isEnabled) {
                    checkView.isChecked = !checkView.isChecked
                    setSelect(position, checkView.isChecked)
                    onSelectChangeListener?.invoke(isAllSelected())
                }
            } else {
                onItemClickListener?.onItemClick(holder.itemView, position)
            }
        }
    }

    fun selectAll(select: Boolean) {
        for (i in dataList.indices) {
            setSelect(i, select)
        }
        // setSelect only updates the stored state, so a single notify redraws every box.
        notifyDataSetChanged()
    }

    /**
     * An empty list counts as not all selected, so a select-all box stays unchecked when there are
     * no rows.
     */
    fun isAllSelected(): Boolean = dataList.isNotEmpty() && dataList.indices.all { isSelect(it) }

    fun getSelectedItems(): List<T> = dataList.filterIndexed { i, _ -> isSelect(i) }
}
