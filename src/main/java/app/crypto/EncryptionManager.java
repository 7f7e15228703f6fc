/*
 * Keeps one manager per app id and encrypts event JSON with the provider whose algorithm names
 * match the configured secret key. encryptPayload wraps a fresh symmetric key with the public key,
 * encrypts the JSON text, and returns an object holding ekey, pkv and payload. It returns the
 * input unchanged if the config, key or provider is missing, if either step yields an empty
 * result, or if any exception is thrown. The chosen provider is cached in cryptoProvider and
 * looked up again only when the key's algorithm names stop matching it.
 */
package app.crypto;

import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.encrypt.TDSecreteKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EncryptionManager {
    private CryptoProvider cryptoProvider;
    private static final Map<String, EncryptionManager> INSTANCES = new HashMap<>();

    private final List<CryptoProvider> providers = new ArrayList<>();
    private final TDConfig config;

    private EncryptionManager(TDConfig config) {
        this.config = config;
        providers.add(new RsaAesProvider());
    }


    /**
     * Returns null for an app id that was never passed to getOrCreate.
     */
    public static EncryptionManager getInstance(String appid) {
        synchronized (INSTANCES) {
            return INSTANCES.get(appid);
        }
    }

    /**
     * The first config given for an app id wins; later calls with a different config get the
     * existing manager.
     */
    public static EncryptionManager getOrCreate(String appid, TDConfig config) {
        synchronized (INSTANCES) {
            EncryptionManager obj = INSTANCES.get(appid);
            if (obj == null) {
                obj = new EncryptionManager(config);
                INSTANCES.put(appid, obj);
            }

            return obj;
        }
    }


    private boolean isInvalidProvider(CryptoProvider provider) {
        return TextUtils.isEmpty(provider.getAsymmetricAlgorithm()) ||
                TextUtils.isEmpty(provider.getSymmetricAlgorithm());
    }

    private boolean isInvalidKey(TDSecreteKey key) {
        return key == null || TextUtils.isEmpty(key.publicKey);
    }


    public JSONObject encryptPayload(JSONObject rawData) {
        try {
            if (config == null) {
                return rawData;
            }

            TDSecreteKey key = config.getSecreteKey();
            if (isInvalidKey(key)) {
                return rawData;
            }

            // A null cryptoProvider never matches, so the first call always searches. For example,
            // a key naming RSA and AES selects RsaAesProvider.
            if (!matches(cryptoProvider, key)) {
                cryptoProvider = findProvider(key);
            }

            if (cryptoProvider == null) {
                return rawData;
            }

            String publicKey = key.publicKey;
            // For "EC:xyz", the text after the first colon, "xyz", is passed on.
            if (publicKey.startsWith("EC:")) {
                int firstIndex = publicKey.indexOf(":");
                publicKey = publicKey.substring(firstIndex + 1);
            }

            // Must run before encryptSymmetric, because RsaAesProvider encrypts with the key it
            // creates during wrapping.
            String encryptedSymmetricKey = cryptoProvider.wrapKey(publicKey);
            if (TextUtils.isEmpty(encryptedSymmetricKey)) {
                return rawData;
            }

            String encryptedData = cryptoProvider.encryptSymmetric(rawData.toString());
            if (TextUtils.isEmpty(encryptedData)) {
                return rawData;
            }

            JSONObject wrapped = new JSONObject();
            wrapped.put("ekey", encryptedSymmetricKey);
            wrapped.put("pkv", key.version);
            wrapped.put("payload", encryptedData);

            return wrapped;
        } catch (Exception ignored) {

        }
        return rawData;
    }


    CryptoProvider findProvider(TDSecreteKey key) {
        if (!isInvalidKey(key)) {
            for (CryptoProvider provider : providers) {
                if (provider != null && matches(provider, key)) {
                    return provider;
                }
            }
        }
        return null;
    }

    boolean matches(CryptoProvider provider, TDSecreteKey key) {
        return provider != null &&
                !isInvalidKey(key) &&
                !isInvalidProvider(provider) &&
                provider.getAsymmetricAlgorithm().equals(key.asymmetricEncryption) &&
                provider.getSymmetricAlgorithm().equals(key.symmetricEncryption);

    }
}
