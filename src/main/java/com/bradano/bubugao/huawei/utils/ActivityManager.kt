/*
 * Keeps one shared list of activities that callers register and unregister, so finishAll can close
 * them all at once.
 */
package com.bradano.bubugao.huawei.utils

import android.app.Activity

/**
 * The stack of open activities.
 */
class ActivityManager private constructor() {

    companion object {
        private val instance = ActivityManager()

        fun getInstances(): ActivityManager = instance
    }

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        // Adding the same activity twice keeps only one entry.
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        // Loops over a copy, so the list may change while the activities finish.
        for (activity in activities.toList()) {
            activity.finish()
        }
        activities.clear()
    }
}
