/*
 * Specialises CollectionListFragment for goods: it supplies the goods adapter, takes
 * goodsCollection from a DataCollection reply, uses goodsId as an item's id and builds the Intent
 * that opens GoodsDetailsActivity with that id under goods_id.
 */
package com.bradano.bubugao.huawei.components.mine.collection

import android.content.Intent
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.GoodsCollectionRvAdapter
import com.bradano.bubugao.huawei.bean.DataCollection
import com.bradano.bubugao.huawei.bean.GoodsCollection
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity

/**
 * 商品收藏
 */
class GoodsCollectionFragment : CollectionListFragment<GoodsCollection>("1", "goods") {
    /**
     * context!! throws if the fragment is not attached when the adapter is made.
     */
    override fun createAdapter(list: MutableList<GoodsCollection>) = GoodsCollectionRvAdapter(context!!, R.layout.item_goods_collection, list)
    override fun rows(data: DataCollection) = data.goodsCollection
    override fun idOf(item: GoodsCollection) = item.goodsId
    override fun detail(item: GoodsCollection) = Intent(context, GoodsDetailsActivity::class.java).putExtra("goods_id", item.goodsId)
}
