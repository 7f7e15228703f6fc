// Stand-in for the AppLovin MAX SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration):
// country "US"; the consent state is UNKNOWN until the stand-in init completes.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    /** The country every configuration reports. */
    public static String countryCode = "US";

    ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    public String getCountryCode() {
        // Always "US" here; the real SDK reports the country detected for the device.
        return countryCode;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }
}
