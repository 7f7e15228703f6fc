/*
 * Three independent JCA helpers that share no state: one makes a random AES key, one encrypts
 * bytes under an RSA public key, and one encrypts text under an AES key. Both encrypt methods
 * return Base64 text.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JCA calls behind RsaAesProvider. Every method may throw; the callers catch.
 */
public class CryptoUtils {

    /** A new random 128-bit AES key. */
    public static byte[] generateAesKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        // getEncoded returns the raw 16 key bytes, the form that SecretKeySpec in encryptAes takes
        // back.
        return generator.generateKey().getEncoded();
    }

    /**
     * Encrypts data with an RSA public key given as Base64 text of its X.509 encoding; returns the
     * Base64 of the result.
     */
    public static String encryptRsa(String publicKey, byte[] data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Decoder.decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS#1 v1.5 padding the input can be at most the modulus size minus 11 bytes, for
        // example 245 bytes for a 2048-bit key; a longer input makes doFinal throw.
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }

    /** Encrypts the UTF-8 text with the AES key; returns the Base64 of the result. */
    public static String encryptAes(byte[] key, String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Here a bad key length or any other failure gives null instead of an exception, so
            // callers must check the result for null.
            return null;
        }
    }
}
