/*
 * Decodes standard Base64 text to bytes by skipping every character outside the alphabet,
 * including '=' and whitespace, rather than rejecting it.
 */
package app.crypto;

public class Base64Decoder {

    /**
     * Maps each char from 0 to 255 to its 6-bit value, or to -1 if it is not in the alphabet.
     */
    private final static byte[] DECODE_TABLE;

    static {
        DECODE_TABLE = new byte[256];
        for (int i = 0; i < 256; ++i) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; ++i) {
            DECODE_TABLE[i] = (byte) (i + 26 - 'a');
        }
        for (int i = '0'; i <= '9'; ++i) {
            DECODE_TABLE[i] = (byte) (i + 52 - '0');
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    public static byte[] decode(String s) {

        return decodeChars(s.toCharArray());
    }

    public static byte[] decodeChars(char[] chars) {

        int validCount = chars.length;
        for (char aChar : chars) {
            if ((aChar > 255) || (DECODE_TABLE[aChar] < 0))
                --validCount;
        }

        // Output size follows from the valid count: every 4 chars give 3 bytes, a trailing 3 give
        // 2 more and a trailing 2 give 1 more. For example, 6 valid chars give 3 + 1 = 4 bytes. A
        // trailing single char adds no byte.
        int outLength = (validCount / 4) * 3;
        if ((validCount % 4) == 3)
            outLength += 2;
        if ((validCount % 4) == 2)
            outLength += 1;

        byte[] out = new byte[outLength];

        int shift = 0;
        int accum = 0;
        int index = 0;

        for (char aChar : chars) {
            int value = (aChar > 255) ? -1 : (int) DECODE_TABLE[aChar];
            if (value >= 0)
            {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // Once 8 bits are pending, the top byte is emitted. Fewer than 8 leftover bits
                // stay in accum and are dropped at the end.
                if (shift >= 8)
                {
                    shift -= 8;
                    out[index++] =
                            (byte) ((accum >> shift) & 0xff);
                }
            }
        }

        // Checks that the size formula above matched the number of bytes actually written.
        if (index != out.length) {
            throw new Error("Miscalculated data length (wrote " + index + " instead of " + out.length + ")");
        }

        return out;
    }
}
