// Stand-in for the Moloco SDK's mediation type (com.moloco.sdk.adapter.mediation.MediationType):
// whether an ad is requested through a custom adapter or the official MAX one.
package com.moloco.sdk.adapter.mediation

enum class MediationType {
    CUSTOM,
    MAX_OFFICIAL,
}
