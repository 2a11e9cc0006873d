/*
 * A page of RowGoods, as paged by CategoryContentListActivity.
 */
package com.bradano.bubugao.huawei.bean

class DataGoods(val rows: List<RowGoods> = emptyList())
