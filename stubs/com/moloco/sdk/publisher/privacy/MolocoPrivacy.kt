// Stand-in for the Moloco SDK's privacy settings (com.moloco.sdk.publisher.privacy.MolocoPrivacy):
// logs the settings it is given.
package com.moloco.sdk.publisher.privacy

import android.util.Log

object MolocoPrivacy {
    fun setPrivacy(settings: PrivacySettings) {
        Log.i("MolocoPrivacy", "setPrivacy $settings")
    }

    data class PrivacySettings(val isUserConsent: Boolean?, val isAgeRestrictedUser: Boolean?, val isDoNotSell: Boolean?)
}
