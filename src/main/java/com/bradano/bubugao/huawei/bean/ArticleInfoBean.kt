/*
 * An article reference whose title and picture list may be null.
 */
package com.bradano.bubugao.huawei.bean

class ArticleInfoBean(val seq: String = "", val title: String? = null, val titleImgUrl: List<TitleImgUrl>? = null)
