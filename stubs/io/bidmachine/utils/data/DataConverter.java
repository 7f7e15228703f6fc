// Stand-in for BidMachine's DataConverter: converts a loose value (a Number, Boolean or String) to a type, giving
// the fallback when the value is null or does not convert. The one-argument forms fall back to null.
package io.bidmachine.utils.data;

public interface DataConverter {

    default Boolean toBooleanOrNull(Object obj) {
        return toBooleanOrNull(obj, null);
    }

    default Boolean toBooleanOrNull(Object obj, Boolean fallback) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof String && ("true".equalsIgnoreCase((String) obj) || "false".equalsIgnoreCase((String) obj))) {
            return Boolean.valueOf((String) obj);
        }
        return fallback;
    }

    default Double toDoubleOrNull(Object obj) {
        return toDoubleOrNull(obj, null);
    }

    default Double toDoubleOrNull(Object obj, Double fallback) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        try {
            return obj instanceof String ? Double.valueOf(((String) obj).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    default Float toFloatOrNull(Object obj) {
        return toFloatOrNull(obj, null);
    }

    default Float toFloatOrNull(Object obj, Float fallback) {
        Double value = toDoubleOrNull(obj, null);
        return value != null ? Float.valueOf(value.floatValue()) : fallback;
    }

    default Integer toIntegerOrNull(Object obj) {
        return toIntegerOrNull(obj, null);
    }

    default Integer toIntegerOrNull(Object obj, Integer fallback) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            return obj instanceof String ? Integer.valueOf(((String) obj).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    default Object toOrNull(Object obj, Object fallback) throws Exception {
        return obj != null ? obj : fallback;
    }

    default String toStringOrNull(Object obj, String fallback) {
        return obj != null ? String.valueOf(obj) : fallback;
    }
}
