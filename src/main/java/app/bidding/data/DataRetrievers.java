/*
 * Static helpers that read typed values from a DataRetriever by key, passing each call a fixed
 * fallback. The primitive getters fall back to false, 0 or 0.0, and the OrNull getters fall back
 * to null. The retriever decides when the fallback applies, so a primitive getter cannot tell a
 * fallback apart from a stored value equal to it.
 */
package app.bidding.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataRetriever;

public final class DataRetrievers<K> {

    public static boolean getBoolean(DataRetriever retriever, @NonNull Object key) {
        // A fallback and a stored false both return false; getBooleanOrNull separates them by
        // returning null for the fallback.
        return retriever.getBoolean(key, false);
    }

    @Nullable
    public static Boolean getBooleanOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getBooleanOrNull(key, null);
    }

    public static double getDouble(DataRetriever retriever, @NonNull Object key) {
        // A fallback returns 0.0, the same as a stored zero; use getDoubleOrNull when absence
        // matters.
        return retriever.getDouble(key, 0.0);
    }

    @Nullable
    public static Double getDoubleOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getDoubleOrNull(key, null);
    }

    public static float getFloat(DataRetriever retriever, @NonNull Object key) {
        return retriever.getFloat(key, 0.0f);
    }

    @Nullable
    public static Float getFloatOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getFloatOrNull(key, null);
    }

    public static int getInteger(DataRetriever retriever, @NonNull Object key) {
        // A fallback returns 0, the same as a stored zero; getIntegerOrNull returns null instead.
        return retriever.getInteger(key, 0);
    }

    @Nullable
    public static Integer getIntegerOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getIntegerOrNull(key, null);
    }

    @Nullable
    public static Object getObjectOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getObjectOrNull(key, null);
    }

    @Nullable
    public static Object getOrNull(DataRetriever retriever, @NonNull Object key) throws Exception {
        return retriever.getOrNull(key, null);
    }

    @Nullable
    public static String getStringOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getStringOrNull(key, null);
    }
}
