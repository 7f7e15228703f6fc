/*
 * Makes a new AES key on each wrapKey call and keeps it in a field for encryptSymmetric. wrapKey
 * returns that key RSA-encrypted with the given public key, or null on failure.
 */
package app.crypto;

public class RsaAesProvider implements CryptoProvider {
    byte[] key;
    String encryptedKey;

    @Override
    public String getSymmetricAlgorithm() {
        return "AES";
    }

    @Override
    public String encryptSymmetric(String plainText) {

        return CryptoUtils.encryptAes(key, plainText);
    }

    @Override
    public String getAsymmetricAlgorithm() {
        return "RSA";
    }

    @Override
    public String wrapKey(String publicKey) {
        try {
            key = CryptoUtils.generateAesKey();
            encryptedKey = CryptoUtils.encryptRsa(publicKey, key);
            return encryptedKey;

        } catch (Exception e) {

        }
        return null;
    }
}
