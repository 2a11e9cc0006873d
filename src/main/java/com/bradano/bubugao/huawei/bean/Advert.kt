/*
 * An advert entry pairing a picture URL with a link, both defaulting to empty.
 */
package com.bradano.bubugao.huawei.bean

class Advert(val adPic: String = "", val adLink: String = "")
