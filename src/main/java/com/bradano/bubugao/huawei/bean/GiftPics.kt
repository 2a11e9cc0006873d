package com.bradano.bubugao.huawei.bean

/** A gift card picture. */
class GiftPics(val giftPicId: String = "", val picUrl: String = "")
