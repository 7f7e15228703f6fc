// Stand-in for the Unity Ads SCAR host's interstitial ad listener: the banner listener's events and a failed show.
package com.unity3d.scar.adapter.common;

public interface h_2 extends g {
  void onAdFailedToShow(int errorCode, String errorMessage);
}
