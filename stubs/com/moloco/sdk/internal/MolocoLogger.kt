// Stand-in for the Moloco SDK's logger (com.moloco.sdk.internal.MolocoLogger): each call goes to
// android.util.Log, so a run shows it.
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    fun adapter(tag: String, isDebugBuild: Boolean, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String = "Moloco", msg: String, exception: Throwable? = null, forceLogging: Boolean = false) {
        Log.e(tag, msg, exception)
    }
}
