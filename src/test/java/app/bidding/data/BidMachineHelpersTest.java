/*
 * Checks static helpers over the BidMachine data interfaces. An empty anonymous DataConverter and
 * a lambda DataRetriever over a fixed Map let each helper be driven only through the interfaces'
 * default behaviour, and the checks separate a conversion that yields zero or false from one that
 * yields nothing. The request helpers are each given a supplier and must return that same
 * parameters object.
 */
package app.bidding.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import bidmachine.params.BannerAdRequestHelper;
import bidmachine.params.FullscreenAdRequestHelper;
import bidmachine.params.NativeAdRequestHelper;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.utils.data.DataConverter;
import io.bidmachine.utils.data.DataRetriever;

import org.junit.Test;

import java.util.Map;

/** BidMachine data and request-parameter helpers (job 21). */
public class BidMachineHelpersTest {

    @Test
    public void converterHelpersFallBackToTheDefaultOnlyWhenNothingConverts() throws Exception {
        // No overrides, so only the converter's default methods take part.
        DataConverter converter = new DataConverter() { };
        assertEquals(42, DataConverters.toIntegerOrDefault(converter, "42", 7));
        assertEquals(7, DataConverters.toIntegerOrDefault(converter, "x", 7));
        // 0 converts to 0 and is kept: the default applies only when nothing converts, not when
        // the result is zero.
        assertEquals(0, DataConverters.toIntegerOrDefault(converter, 0, 7));
        assertEquals(true, DataConverters.toBooleanOrDefault(converter, null, true));
        assertEquals(false, DataConverters.toBooleanOrDefault(converter, "false", true));
        assertEquals(2.5, DataConverters.toDoubleOrDefault(converter, "2.5", 1.0), 0);
        // A plain Object has no float form, so the fallback 1.5f comes back.
        assertEquals(1.5f, DataConverters.toFloatOrDefault(converter, new Object(), 1.5f), 0);
        assertNull(DataConverters.toIntegerOrNull(converter, "x"));
        assertNull(DataConverters.toStringOrNull(converter, null));
        assertNull(DataConverters.toOrNull(converter, null));
        assertEquals("3", DataConverters.toStringOrNull(converter, 3));
    }

    @Test
    public void retrieverHelpersGiveFixedFallbacksForMissingKeys() throws Exception {
        // Map.of allows no null values, so absence is shown only by keys that are not in the map.
        Map<String, Object> data = Map.of("on", true, "n", "12", "f", 0.5);
        // Returns the passed fallback for a missing key, so the helpers' own fallbacks decide the
        // result.
        DataRetriever<String> retriever = (key, fallback) -> data.containsKey(key) ? data.get(key) : fallback;
        assertEquals(true, DataRetrievers.getBoolean(retriever, "on"));
        // A missing key gives fixed fallbacks: false, 0 and 0.0, while the OrNull variants below
        // give null.
        assertFalse(DataRetrievers.getBoolean(retriever, "none"));
        assertEquals(12, DataRetrievers.getInteger(retriever, "n"));
        assertEquals(0, DataRetrievers.getInteger(retriever, "none"));
        assertEquals(0.0, DataRetrievers.getDouble(retriever, "none"), 0);
        assertEquals(0.5f, DataRetrievers.getFloat(retriever, "f"), 0);
        assertNull(DataRetrievers.getBooleanOrNull(retriever, "none"));
        assertNull(DataRetrievers.getIntegerOrNull(retriever, "none"));
        assertNull(DataRetrievers.getDoubleOrNull(retriever, "none"));
        assertNull(DataRetrievers.getFloatOrNull(retriever, "none"));
        assertNull(DataRetrievers.getStringOrNull(retriever, "none"));
        assertNull(DataRetrievers.getObjectOrNull(retriever, "none"));
        assertNull(DataRetrievers.getOrNull(retriever, "none"));
        // The String "12" is returned as stored, not a number converted back.
        assertEquals("12", DataRetrievers.getStringOrNull(retriever, "n"));
    }

    @Test
    public void requestHelpersReturnEachFormatsParameters() {
        AdRequestParameters parameters = new AdRequestParameters() { };
        // assertSame: each helper must return the supplied instance itself, not a copy.
        assertSame(parameters, BannerAdRequestHelper.getAdRequestParameters(() -> parameters));
        assertSame(parameters, FullscreenAdRequestHelper.getAdRequestParameters(() -> parameters));
        assertSame(parameters, NativeAdRequestHelper.getAdRequestParameters(() -> parameters));
    }
}
