// Stand-in for the Moloco SDK's AppLovin adapter version holder (com.moloco.sdk.adapter.applovin.Version).
package com.moloco.sdk.adapter.applovin

object Version {
    /** The AppLovin SDK version reported with each request; this stand-in's own value. */
    val applovinSdkVersion: String = "standin"
}
