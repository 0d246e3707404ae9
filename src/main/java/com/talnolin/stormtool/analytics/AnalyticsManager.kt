/*
 * Singleton that keeps a per-id count of events for the life of the process and logs each running
 * total.
 */
package com.talnolin.stormtool.analytics

import android.util.Log

/**
 * Counts the tool and action events of this run and writes each to the log.
 */
class AnalyticsManager private constructor() {

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private val counts = HashMap<String, Int>()

    fun trackEvent(eventId: String) {
        // Example: the third tool_evf call logs "tool_evf #3".
        val count = (counts[eventId] ?: 0) + 1
        counts[eventId] = count
        Log.i("AnalyticsManager", "$eventId #$count")
    }
}
