/*
 * A hot goods entry; its goodsId is an Int rather than a string.
 */
package com.bradano.bubugao.huawei.bean

class HotGoodsRow(val goodsId: Int = 0, val goodsName: String = "", val imgUrl: String = "")
