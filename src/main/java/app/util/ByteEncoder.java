/*
 * A stateless static helper that hands bytes to the standard Base64 encoder.
 */
package app.util;

import java.util.Base64;

public class ByteEncoder {
    /** Base64 text of the bytes, on one line (no wrapping). */
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
