// Stand-in for the Moloco SDK's adapter logger settings (com.moloco.sdk.adapter.AdapterLogger):
// the tag and debug flag a mediation adapter logs with.
package com.moloco.sdk.adapter

class AdapterLogger(val TAG: String, val isDebugBuild: Boolean)
