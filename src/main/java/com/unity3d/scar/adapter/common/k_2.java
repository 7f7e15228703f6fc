/*
 * Base for f_2 implementations: a and b forward setup and consent to the SdkAdapter in field a,
 * and c shows a stored ShowableAd. Ads sit in map b keyed by placement; c reports a missing one to
 * the handler d as a b_2 no-ad error, or records it in c and hands its show call to l_2.a as a
 * Runnable. Field a is not set here, so it must be assigned before a or b runs.
 */
package com.unity3d.scar.adapter.common;

import admodel.AdType;
import admodel.ShowableAd;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdkbridge.SdkAdapter;
import sdkbridge.SdkListener;

public abstract class k_2 implements f_2 {

  protected SdkAdapter a;
  protected d_2<m_2> d;
  protected ShowableAd c;
  protected Map<String, ShowableAd> b = new ConcurrentHashMap<>();

  public k_2(d_2<m_2> errorHandler) {
    this.d = errorHandler;
  }

  @Override
  public void a(Context context, String adUnitId, AdType adType, SdkListener sdkListener) {
    a.initialize(context, adUnitId, adType, sdkListener);
  }

  @Override
  public void b(Context context, boolean canRequestAds, SdkListener sdkListener) {
    a.setConsent(context, canRequestAds, sdkListener);
  }

  @Override
  public void c(final Activity activity, String adUnitId, String placement) {
    // ConcurrentHashMap rejects a null key, so a null placement throws here instead of reaching
    // the error path.
    final ShowableAd scarAd = b.get(placement);
    if (scarAd == null) {
      d.handleError(b_2.f(
          placement, adUnitId,
          "Could not find ad for placement '" + placement + "'."));
    } else {
      // The Runnable shows this placement's ad, whatever c holds when it runs.
      c = scarAd;
      l_2.a(new Runnable() {
        @Override
        public void run() {
          scarAd.show(activity);
        }
      });
    }
  }
}
