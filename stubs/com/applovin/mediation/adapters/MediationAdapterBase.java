// Stand-in for the AppLovin MAX mediation-adapter API: the base class network adapters extend
// (com.applovin.mediation.adapters.MediationAdapterBase). It keeps the SDK the adapter was made with
// and the reward MAX hands out for a rewarded show.
package com.applovin.mediation.adapters;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk wrappingSdk;
    private MaxReward reward;

    public MediationAdapterBase(AppLovinSdk wrappingSdk) {
        this.wrappingSdk = wrappingSdk;
    }

    /** Sets the reward for the coming rewarded show: one unit with an empty label. */
    protected void configureReward(MaxAdapterResponseParameters parameters) {
        // The parameters go unused here, unlike MAX, whose base class reads the reward amount and
        // label from the ad's server parameters.
        reward = new MaxReward() {
            @Override
            public String getLabel() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String toString() {
                return "MaxReward{amount=1, label=''}";
            }
        };
    }

    protected MaxReward getReward() {
        return reward;
    }
}
