/*
 * A generic RecyclerView adapter. onCreateViewHolder inflates layoutId into a ViewHolder, and
 * onBindViewHolder passes the item at that position to the subclass's convert, which fills the
 * views through the holder's helpers. The holder caches lookups per view id, so rebinding a
 * recycled row skips findViewById. Click handling is left to subclasses, which call
 * onItemClickListener from convert with the bound position.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * Binds each item of dataList to a row inflated from layoutId; subclasses wire clicks in convert.
 */
abstract class BaseRvAdapter<T>(context: Context, @LayoutRes private val layoutId: Int, datas: MutableList<T>) :
        RecyclerView.Adapter<BaseRvAdapter.ViewHolder>() {

    @JvmField
    val context: Context = context

    /**
     * setDataList only swaps the reference; the RecyclerView redraws only after a notify call.
     */
    @JvmField
    var dataList: MutableList<T> = datas

    @JvmField
    var onItemClickListener: OnItemClickListener? = null

    fun getContext(): Context = context

    fun getDataList(): MutableList<T> = dataList

    fun setDataList(list: MutableList<T>) {
        dataList = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    abstract fun convert(holder: ViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        convert(holder, dataList[position], position)
    }

    override fun getItemCount(): Int = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A per-row cache from view id to view, filled lazily by findView.
         */
        private val views = SparseArray<View>()

        fun getView(viewId: Int): View = findView(viewId)

        @Suppress("UNCHECKED_CAST")
        @JvmName("getViewAs")
        fun <V : View> getView(viewId: Int): V = findView(viewId) as V

        /**
         * Looks each id up once and then serves it from the cache. The id must exist in the
         * inflated row, or the !! throws.
         */
        private fun findView(viewId: Int): View {
            var view = views.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                views.put(viewId, view)
            }
            return view!!
        }

        fun setText(viewId: Int, text: CharSequence?) {
            (findView(viewId) as TextView).text = text
        }

        /**
         * A null url is sent as an empty string, so the loader always gets a non-null String.
         */
        fun setImageRes(context: Context, url: String?, viewId: Int) {
            GlideUtils.loadImageView(context, url ?: "", findView(viewId) as ImageView)
        }

        fun setImageRes(context: Context, @DrawableRes resId: Int, viewId: Int) {
            GlideUtils.loadImageView(context, resId, findView(viewId) as ImageView)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int)
        fun onItemChildClick(childView: View, position: Int)
    }
}
