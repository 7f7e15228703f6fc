// Stand-in for the Unity Ads SCAR host's error handler: the adapters report their errors to it.
package com.unity3d.scar.adapter.common;

public interface d_2<T> {
  void handleError(T error);
}
