/*
 * Wraps the default greenrobot EventBus as a singleton. register and unregister check isRegistered
 * first, so a repeated call does nothing instead of reaching EventBus twice. post delivers an
 * event to the matching methods of every registered subscriber.
 */
package com.bradano.bubugao.huawei.eventbus

import org.greenrobot.eventbus.EventBus

class EventBusManager private constructor() {

    companion object {
        @JvmField
        val instance = EventBusManager()

        fun getInstance(): EventBusManager = instance
    }

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
