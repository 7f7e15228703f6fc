/*
 * Two mutable static switches, enabled defaulting to true and debugEnabled to false, plus a
 * private array holding one DefaultMarker.
 */
package com.zaldetec.juggle.common.utils;

public class FeatureFlags {
    public static boolean enabled = true;
    public static boolean debugEnabled;

    private static Marker[] providers = new Marker[]{
            new DefaultMarker(),
    };

    public interface Marker {
    }
    private static class DefaultMarker implements Marker {}
}
