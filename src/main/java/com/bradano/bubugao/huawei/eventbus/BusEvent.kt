/*
 * Carried through EventBusManager. Each target decides which fields it uses; e.g. show_home_page
 * reads position and update_order_list reads mMsg.
 */
package com.bradano.bubugao.huawei.eventbus

/**
 * The one event type on the bus: mTarget names the event, the other fields carry its data.
 */
class BusEvent {
    @JvmField
    var mTarget: String? = null
    var mMsg: Any? = null
    var position: Int = 0
    var num: Int = 0
    var equal: Boolean = false

    fun setMTarget(target: String?) {
        mTarget = target
    }
}
