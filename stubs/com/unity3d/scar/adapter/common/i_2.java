// Stand-in for the Unity Ads SCAR host's rewarded ad listener: the interstitial listener's events and the reward.
package com.unity3d.scar.adapter.common;

public interface i_2 extends h_2 {
  void onUserEarnedReward();
}
