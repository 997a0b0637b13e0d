/*
 * Service helpers. cancel stops a service scope and every coroutine launched in it. verifyClient
 * hashes each of the app's own signing certificates with SHA-256 and compares the hex digest with
 * OFFICIAL_CERT_SHA256.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.security.MessageDigest;

import kotlinx.coroutines.CoroutineScopeKt;

public abstract class ServiceUtils {
    /**
     * SHA-256 (hex) of the official signing certificate. It is not part of this source, so it is
     * left empty: no certificate matches and verifyClient refuses.
     */
    public static final String OFFICIAL_CERT_SHA256 = "";

    public static void cancel(ServiceScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }

    /** True only when one of the app's own signing certificates is the official one. */
    public static boolean verifyClient(Context context) {
        try {
            // API 28 added the signing-certificate flag, and older levels offer only the legacy
            // signatures field, so the flag follows the running level.
            int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            for (byte[] cert : UpdateManager.INSTANCE.getSignatures(info)) {
                StringBuilder hex = new StringBuilder();
                // Each digest byte becomes two lowercase hex digits, so byte 0x0a appends "0a",
                // not "a", and a 32-byte digest gives 64 characters.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) hex.append(String.format("%02x", b));
                if (hex.toString().equalsIgnoreCase(OFFICIAL_CERT_SHA256)) return true;
            }
        } catch (Exception e) {
            // Any failure, such as a missing package or an unknown digest, goes to createFailure
            // and ends in false, so no Exception escapes this method.
            Helpers.createFailure(e);
        }
        return false;
    }
}
