/*
 * Renders catalogs as rows that show a catalog name above a nested vertical list of its child
 * catalogs. The listener given to the constructor is passed down to every nested
 * CataLogListAdapter, so clicks on any child report through that one listener.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Catalog

/**
 * 活动详情分类Adapter
 */
class ActivitysListsAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Catalog>, var listener: CataLogListAdapter.OnClickMediaListener?) : BaseRvAdapter<Catalog>(context, layoutId, mDatas) {
    /**
     * Both fields are overwritten on each bind and so refer only to the row bound last.
     */
    private var listCatalog: RecyclerView? = null
    private var cataLogListAdapter: CataLogListAdapter? = null
    override fun convert(holder: ViewHolder, data: Catalog, position: Int) {
        holder.setText(R.id.tv_catalog_title, data.catName)
        listCatalog = holder.getView(R.id.listCata) as RecyclerView
        // The nested list is set up only when the catalog has children; a row without them drops
        // the list that a recycled view still holds.
        if (data.child != null) {
            // Besides the row's children and the shared listener, the child adapter also receives
            // dataList; the non-null check above makes the !! hold.
            cataLogListAdapter = CataLogListAdapter(context, R.layout.item_catalog_list, (data.child as MutableList<Catalog>?)!!, dataList, listener)
            // A new layout manager is attached on every bind because the recycled view may last
            // have shown another catalog.
            val layoutManager = LinearLayoutManager(listCatalog!!.context)
            listCatalog!!.layoutManager = layoutManager
            listCatalog!!.adapter = cataLogListAdapter
        } else {
            listCatalog!!.adapter = null
        }
    }
}
