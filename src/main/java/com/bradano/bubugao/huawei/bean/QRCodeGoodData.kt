/*
 * A goods reached by QR code, with its Catalog tree.
 */
package com.bradano.bubugao.huawei.bean

class QRCodeGoodData(val goodsId: String = "", val catalog: List<Catalog> = emptyList())
