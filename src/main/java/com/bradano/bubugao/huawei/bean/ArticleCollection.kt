/*
 * A collected article; isSelect is a mutable flag outside the constructor.
 */
package com.bradano.bubugao.huawei.bean

class ArticleCollection(val seq: String = "", val title: String = "", val authorImgUrl: String = "") {
    var isSelect: Boolean = false
}
