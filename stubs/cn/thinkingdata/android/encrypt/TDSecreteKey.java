// Stand-in for the ThinkingData SDK's encryption key holder
// (cn.thinkingdata.android.encrypt.TDSecreteKey): public fields read by app/crypto/EncryptionManager.
package cn.thinkingdata.android.encrypt;

public class TDSecreteKey {
    public String publicKey;
    public int version;
    public String symmetricEncryption;
    public String asymmetricEncryption;

    public TDSecreteKey() {
    }

    public TDSecreteKey(String publicKey, int version, String symmetricEncryption, String asymmetricEncryption) {
        this.publicKey = publicKey;
        this.version = version;
        this.symmetricEncryption = symmetricEncryption;
        this.asymmetricEncryption = asymmetricEncryption;
    }
}
