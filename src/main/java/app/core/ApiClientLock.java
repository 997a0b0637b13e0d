package app.core;

import android.content.Context;

/** Placeholder until helper api's panel client is on main. */
public final class ApiClientLock {
    public final ApiClient getInstance(Context context) {
        synchronized (this) {
            if (ApiClient.instance == null) ApiClient.instance = new ApiClient(context);
            return ApiClient.instance;
        }
    }
}
