/*
 * Builds SCAR adapter errors, each pairing a c_2 code with a message and positional arguments
 * passed up to m_2. Factories taking an AdRequestInfo pass placement id, ad unit id and message as
 * arguments, in that order, while f takes placement and ad unit directly. For example, a with
 * placement "main" gives code AD_NOT_LOADED_ERROR and message "Cannot show ad that is not loaded
 * for placement main". getDomain returns the fixed string "GMA".
 */
package com.unity3d.scar.adapter.common;

import admodel.AdRequestInfo;

public class b_2 extends m_2 {
  /**
   * Passes a null message up, so only the arguments carry the details.
   */
  public b_2(c_2 errorCode, Object... args) {
    super(errorCode, null, args);
  }

  public static b_2 a(AdRequestInfo request) {
    String message = String.format("Cannot show ad that is not loaded for placement %s", request.getPlacementId());
    return new b_2(
        c_2.AD_NOT_LOADED_ERROR, message,
        request.getPlacementId(), request.getAdUnitId(), message);
  }

  public static b_2 b(String message) {
    return new b_2(c_2.SCAR_UNSUPPORTED, message);
  }

  public static b_2 c(AdRequestInfo request, String message) {
    return new b_2(
        c_2.INTERNAL_LOAD_ERROR, message,
        request.getPlacementId(), request.getAdUnitId(), message);
  }

  public static b_2 d(AdRequestInfo request, String message) {
    return new b_2(
        c_2.INTERNAL_SHOW_ERROR, message,
        request.getPlacementId(), request.getAdUnitId(), message);
  }

  public static b_2 e(String message) {
    return new b_2(
        c_2.INTERNAL_SIGNALS_ERROR, message,
        message);
  }

  public static b_2 f(String placement, String adUnitId, String message) {
    return new b_2(
        c_2.NO_AD_ERROR, message,
        placement, adUnitId, message);
  }


  public static b_2 g(AdRequestInfo request) {
    String message = String.format("Missing queryInfoMetadata for ad %s", request.getPlacementId());
    return new b_2(
        c_2.QUERY_NOT_FOUND_ERROR, message,
        request.getPlacementId(), request.getAdUnitId(), message);
  }

  @Override
  public String getDomain() {
    return "GMA";
  }

  public b_2(c_2 errorCode, String message, Object... args) {
    super(errorCode, message, args);
  }
}
