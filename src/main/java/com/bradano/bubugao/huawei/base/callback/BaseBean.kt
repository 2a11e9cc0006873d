/*
 * The generic reply wrapper: ServerCallback reads meta.code from it, and data holds the typed
 * payload.
 */
package com.bradano.bubugao.huawei.base.callback

/** The reply envelope of every server call: {"meta":{"code","msg"},"data":...}. */
class BaseBean<T>(val meta: Meta?, val data: T) {
    class Meta(val code: String = "", val msg: String = "")
}
