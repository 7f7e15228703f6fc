// Stand-in for the Unity Ads SCAR host's UI-thread helper: runs a task on the main looper.
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public final class l_2 {
  private l_2() {}

  public static void a(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
