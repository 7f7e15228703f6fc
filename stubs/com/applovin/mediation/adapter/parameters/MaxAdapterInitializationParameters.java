// Stand-in for the AppLovin MAX mediation-adapter API: the parameters MAX passes to an adapter's
// initialize (com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters).
// The MAX host (here the example or a test) supplies them.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterInitializationParameters {
    /** The network's server-side settings, e.g. "app_id". */
    Bundle getServerParameters();
}
