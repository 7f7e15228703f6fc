/*
 * Computes a SHA-1 digest of a string's bytes in the platform default charset, and returns null if
 * SHA-1 is unavailable.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Hasher {

    private static MessageDigest sha1Digest;

    public static synchronized byte[] sha1(String text) {
        byte[] digest;
        try {
            // A fresh digest is fetched on every call; synchronization stops concurrent calls from
            // sharing the static field.
            sha1Digest = MessageDigest.getInstance("SHA-1");
            sha1Digest.update(text.getBytes());
            digest = sha1Digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        return digest;
    }

}
