/*
 * Converts a map to a text payload and back. encodeParams serialises the map with
 * DeviceUtils.fromMap, Base64-encodes it with NO_WRAP, then replaces each byte with the character
 * at the mirrored position (64 minus its index) of a 65-character table. Position k maps to 64-k,
 * and 64-(64-k) is k again, so the same substitution undoes itself. decodeString therefore applies
 * it first, then Base64-decodes.
 */
package app.ads;

import android.util.Base64;

import com.zaldetec.juggle.common.utils.DeviceUtils;

import java.util.Map;

public class PayloadCodec {

    public static String encodeParams(Map sendMap){
        String codeStr = DeviceUtils.fromMap(sendMap).toString();

        // NO_WRAP keeps the output free of line breaks, so every byte is looked up in the table
        // below.
        byte[] data = Base64.encode(codeStr.getBytes(), Base64.NO_WRAP);

        int dataLength = data.length;
        String keys = "C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo";
        byte[] keybyte = keys.getBytes();
        int i = 0;
        // 每个字符替换为表中镜像位置（64 - 下标）的字符
        while (i < dataLength) {
            int b = data[i];
            byte c = keybyte[64 - ("C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo").indexOf(b)];
            data[i] = c;
            i++;
        }
        return new String(data);
    }

    public static String decodeString(byte[] key){
        int keyLength = key.length;
        String keys = "C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo";
        byte[] keyBytes = keys.getBytes();
        int i = 0;
        // 先还原镜像替换，再做 Base64 解码
        while (i < keyLength) {
            int b = key[i];
            byte c = keyBytes[64 - ("C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo").indexOf(b)];
            // The caller's array is overwritten in place, so after this call it holds the Base64
            // text, not the input it had.
            key[i] = c;
            i++;
        }
        byte[] data = Base64.decode(new String(key), Base64.NO_WRAP);
        return new String(data);
    }
}
