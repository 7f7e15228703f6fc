/*
 * Static helpers around a DataConverter. The OrNull forms pass null as the fallback to the
 * converter's two-argument methods, so a value that cannot be converted comes back as null. The
 * OrDefault forms call the one-argument methods and replace a null result with the caller's
 * default, returning a primitive. For example, toIntegerOrDefault with a result of null and a
 * default of 5 returns 5.
 */
package app.bidding.data;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;

public final class DataConverters {

    public static boolean toBooleanOrDefault(DataConverter converter, @Nullable Object obj, boolean defaultValue) {
        Boolean value = converter.toBooleanOrNull(obj);
        // Unboxing happens only in the non-null branch, so a null from the converter yields the
        // default instead of a NullPointerException.
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Boolean toBooleanOrNull(DataConverter converter, @Nullable Object obj) {
        return converter.toBooleanOrNull(obj, null);
    }

    public static double toDoubleOrDefault(DataConverter converter, @Nullable Object obj, double defaultValue) {
        // Same null-to-default rule as the boolean form, applied to double.
        Double value = converter.toDoubleOrNull(obj);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Double toDoubleOrNull(DataConverter converter, @Nullable Object obj) {
        return converter.toDoubleOrNull(obj, null);
    }

    public static float toFloatOrDefault(DataConverter converter, @Nullable Object obj, float defaultValue) {
        Float value = converter.toFloatOrNull(obj);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Float toFloatOrNull(DataConverter converter, @Nullable Object obj) {
        return converter.toFloatOrNull(obj, null);
    }

    public static int toIntegerOrDefault(DataConverter converter, @Nullable Object obj, int defaultValue) {
        // A null result returns defaultValue, while a converted 0 stays 0, so the two cases remain
        // distinct only if the default is non-zero.
        Integer value = converter.toIntegerOrNull(obj);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Integer toIntegerOrNull(DataConverter converter, @Nullable Object obj) {
        return converter.toIntegerOrNull(obj, null);
    }

    @Nullable
    public static Object toOrNull(DataConverter converter, @Nullable Object obj) throws Exception {
        return converter.toOrNull(obj, null);
    }

    @Nullable
    public static String toStringOrNull(DataConverter converter, @Nullable Object obj) {
        return converter.toStringOrNull(obj, null);
    }

}
