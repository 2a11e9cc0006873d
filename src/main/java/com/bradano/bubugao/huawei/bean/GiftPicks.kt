package com.bradano.bubugao.huawei.bean

/** One person who received a share of a gift. */
class GiftPicks(val pickImgUrl: String = "", val pickUserName: String = "", val pickTime: String = "")
