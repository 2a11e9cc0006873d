/*
 * The category page: normal categories, hot goods rows wrapped in HotGoods, and recommendations.
 */
package com.bradano.bubugao.huawei.bean

class DataCategoryList(
    val normal: List<Normal> = emptyList(),
    val hotGoods: HotGoods = HotGoods(),
    val recommend: List<Recommend> = emptyList()
) {
    class HotGoods(val rows: List<HotGoodsRow> = emptyList())
}
