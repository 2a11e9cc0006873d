/*
 * A catalog node with its media, free flag and nested children; isPlayingMeda is a mutable flag
 * set outside the constructor.
 */
package com.bradano.bubugao.huawei.bean

/** A course catalog node; its children are catalog nodes too (see Child). */
class Catalog(
    val catId: String = "",
    val catName: String = "",
    val catType: String = "",
    val courseId: String = "",
    val mediaId: String = "",
    val mediaUrl: String = "",
    val freeFlag: Int = 0,
    val child: List<Catalog>? = null
) {
    var isPlayingMeda: Boolean = false
}
