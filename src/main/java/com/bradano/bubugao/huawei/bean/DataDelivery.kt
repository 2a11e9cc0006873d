/*
 * A delivery status with its logiNo and a list of picture URLs.
 */
package com.bradano.bubugao.huawei.bean

class DataDelivery(val status: String = "", val logiNo: String = "", val imgUrl: List<TitleImgUrl> = emptyList())
