/*
 * Constructing an instance builds a HashMap and keeps no reference to it, so instances carry no
 * state.
 */
package util;

import java.util.HashMap;

public class AdEventTracker {
    public AdEventTracker() {
        new HashMap<>();
    }
}
