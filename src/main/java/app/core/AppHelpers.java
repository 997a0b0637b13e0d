/*
 * Gives the device three pieces of identity, all kept apart from the login prefs. The first is a
 * random id in the "device" prefs file. The second is an EC P-256 signing key held in the Android
 * keystore under a fixed alias, made on the first signature if it is missing. The third is a
 * separate EC key-exchange pair whose keys are stored as Base64 in the same prefs. getDeviceId and
 * ensureKeyExchangeKeys are synchronized on the class, so two concurrent first calls do not create
 * two values.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

/** The device's identity: a per-install id, the keystore signing key, the key-exchange pair. */
public final class AppHelpers {
    /** The device's own prefs file, which logging out (Prefs.clear) leaves alone. */
    private static SharedPreferences devicePrefs(Context context) {
        // Using the application context means every caller, whatever context it holds, reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    /** A random id made once per install and kept in prefs. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = devicePrefs(context);
        String id = prefs.getString("device_id", null);
        // An empty stored id counts as missing. A UUID with its dashes removed is 32 hex
        // characters.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory prefs at once and writes to disk later, so the next call
            // under this lock already finds the id.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Makes the EC P-256 signing key "vp_device_sign_v1" in the AndroidKeyStore. */
    public static void generateSigningKey() throws Exception {
        // With the AndroidKeyStore provider the private key stays inside the keystore. The pair is
        // not kept here because signing looks the key up by its alias.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("vp_device_sign_v1", KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build());
        generator.generateKeyPair();
    }

    /** SHA256withECDSA signature of the data by the device signing key, in Base64. */
    public static String signWithDeviceKey(Context context, byte[] data) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // A new or cleared keystore lacks the alias, so the key is made on demand before signing.
        if (!keyStore.containsAlias("vp_device_sign_v1")) {
            generateSigningKey();
        }
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign((PrivateKey) keyStore.getKey("vp_device_sign_v1", null));
        signature.update(data);
        // NO_WRAP keeps the Base64 on one line, with no newline characters.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Keeps one EC key pair for key exchange (made on first use); returns its public key in Base64, or null. */
    public static synchronized String ensureKeyExchangeKeys(Context context) {
        SharedPreferences prefs = devicePrefs(context);
        String publicKey = prefs.getString("kx_public_key", null);
        // Only the public key is checked. The private key is written in the same edit, so both
        // keys appear together.
        if (publicKey != null) {
            return publicKey;
        }
        try {
            // Unlike the signing key, this pair comes from the default provider, so its private
            // key can be encoded and kept in prefs.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
            prefs.edit()
                    .putString("kx_private_key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .putString("kx_public_key", publicKey)
                    .apply();
            return publicKey;
        } catch (Exception e) {
            // If generation fails, nothing is stored and null is returned, so the next call tries
            // again.
            return null;
        }
    }
}
