// Stand-in for the Unity Ads SCAR host's error-code enum (com.unity3d.scar.adapter.common), the codes the
// adapter's error factory b_2 names.
package com.unity3d.scar.adapter.common;

public enum c_2 {
  AD_NOT_LOADED_ERROR,
  SCAR_UNSUPPORTED,
  INTERNAL_LOAD_ERROR,
  INTERNAL_SHOW_ERROR,
  INTERNAL_SIGNALS_ERROR,
  NO_AD_ERROR,
  QUERY_NOT_FOUND_ERROR
}
