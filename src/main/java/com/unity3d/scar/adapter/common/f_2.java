/*
 * Declares an adapter's operations: a takes an ad unit and AdType, b a consent flag, d and e each
 * an AdRequestInfo with an h_2 or i_2 listener, f also a parent RelativeLayout with width and
 * height, and c an Activity, ad unit and placement.
 */
package com.unity3d.scar.adapter.common;

import admodel.AdRequestInfo;
import admodel.AdType;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import sdkbridge.SdkListener;

public interface f_2 {

  void a(
      Context context, String adUnitId,
      AdType adType, SdkListener sdkListener);

  void b(Context context, boolean canRequestAds, SdkListener sdkListener);

  void d(
      Context context,
      AdRequestInfo request,
      h_2 listener);

  void e(
      Context context,
      AdRequestInfo request,
      i_2 listener);

  void f(
      Context context,
      RelativeLayout parent,
      AdRequestInfo request,
      int width,
      int height,
      g listener);

  void c(Activity activity, String adunitId, String placement);
}
