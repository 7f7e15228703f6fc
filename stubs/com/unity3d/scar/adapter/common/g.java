// Stand-in for the Unity Ads SCAR host's banner ad listener.
package com.unity3d.scar.adapter.common;

public interface g {
  void onAdLoaded();

  void onAdFailedToLoad(int errorCode, String errorMessage);

  void onAdOpened();

  void onAdImpression();

  void onAdClicked();

  void onAdClosed();
}
