package com.bradano.bubugao.huawei.bean

/** One goods of an immediateBuy request: the cart seq (or the buy flag), the goods and its amount. */
class GoodsNum(val seq: String, val goodsId: String, val amt: String)
