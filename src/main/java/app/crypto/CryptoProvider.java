/*
 * An asymmetric and symmetric algorithm pair that EncryptionManager uses to wrap a key and then
 * encrypt text.
 */
package app.crypto;

public interface CryptoProvider {
    String getAsymmetricAlgorithm();

    String getSymmetricAlgorithm();

    String wrapKey(String key);

    String encryptSymmetric(String plainText);
}
