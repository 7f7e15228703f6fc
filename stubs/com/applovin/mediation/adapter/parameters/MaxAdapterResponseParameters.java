// Stand-in for the AppLovin MAX mediation-adapter API: the parameters MAX passes with each ad load
// and show (com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters).
// The MAX host (here the example or a test) supplies them.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    /** The network's placement (ad unit) id for this ad. */
    String getThirdPartyAdPlacementId();

    /** The network's server-side settings for this ad, e.g. "template" for a native ad. */
    Bundle getServerParameters();

    Boolean hasUserConsent();

    Boolean isAgeRestrictedUser();

    Boolean isDoNotSell();
}
