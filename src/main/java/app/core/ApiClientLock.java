/*
 * Lazily builds the process-wide ApiClient. After a lock-free first read, a second check under the
 * lock stops a thread that waited from building another. Only the first caller's context reaches
 * the constructor.
 */
package app.core;

import android.content.Context;

/** Hands out the one ApiClient of the process. */
public final class ApiClientLock {
    public final ApiClient getInstance(Context context) {
        ApiClient client = ApiClient.instance;
        if (client == null) {
            synchronized (this) {
                client = ApiClient.instance;
                if (client == null) {
                    client = new ApiClient(context);
                    ApiClient.instance = client;
                }
            }
        }
        return client;
    }
}
