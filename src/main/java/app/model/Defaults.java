/*
 * Holds one public, mutable static string that starts empty.
 */
package app.model;

public class Defaults {

    public static String cachedValue = "";
}
