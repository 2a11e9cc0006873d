package com.bradano.bubugao.huawei.bean

/** The immediateBuy request: buyFlag "0" buy now, "1" from the cart, "2" as a gift; source "App". */
class GoodsMessage(val buyFlag: String, val source: String, val goodsList: List<GoodsNum>)
