// Stand-in for the Unity Ads SCAR host's interstitial ad listener.
package com.unity3d.scar.adapter.common;

public interface h_2 {
  void onAdLoaded();

  void onAdFailedToLoad(int errorCode, String errorMessage);

  void onAdOpened();

  void onAdImpression();

  void onAdClicked();

  void onAdClosed();

  void onAdFailedToShow(int errorCode, String errorMessage);
}
