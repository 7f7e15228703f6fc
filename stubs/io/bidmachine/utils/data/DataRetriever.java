// Stand-in for BidMachine's DataRetriever: looks a value up by key (getObjectOrNull, the one method to give) and
// converts it with a DataConverter; each getter gives its fallback when the key is missing or the value does not
// convert.
package io.bidmachine.utils.data;

public interface DataRetriever<K> {

    DataConverter CONVERTER = new DataConverter() { };

    Object getObjectOrNull(K key, Object fallback);

    default Object getOrNull(K key, Object fallback) throws Exception {
        return getObjectOrNull(key, fallback);
    }

    default boolean getBoolean(K key, boolean fallback) {
        return CONVERTER.toBooleanOrNull(getObjectOrNull(key, null), fallback);
    }

    default Boolean getBooleanOrNull(K key, Boolean fallback) {
        return CONVERTER.toBooleanOrNull(getObjectOrNull(key, null), fallback);
    }

    default double getDouble(K key, double fallback) {
        return CONVERTER.toDoubleOrNull(getObjectOrNull(key, null), fallback);
    }

    default Double getDoubleOrNull(K key, Double fallback) {
        return CONVERTER.toDoubleOrNull(getObjectOrNull(key, null), fallback);
    }

    default float getFloat(K key, float fallback) {
        return CONVERTER.toFloatOrNull(getObjectOrNull(key, null), fallback);
    }

    default Float getFloatOrNull(K key, Float fallback) {
        return CONVERTER.toFloatOrNull(getObjectOrNull(key, null), fallback);
    }

    default int getInteger(K key, int fallback) {
        return CONVERTER.toIntegerOrNull(getObjectOrNull(key, null), fallback);
    }

    default Integer getIntegerOrNull(K key, Integer fallback) {
        return CONVERTER.toIntegerOrNull(getObjectOrNull(key, null), fallback);
    }

    default String getStringOrNull(K key, String fallback) {
        return CONVERTER.toStringOrNull(getObjectOrNull(key, null), fallback);
    }
}
