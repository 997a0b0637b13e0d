package app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Placeholder until helper api's panel client is on main (the calls the VPN service makes). */
public final class ApiClient {
    public static final ApiClientLock LOCK = new ApiClientLock();
    public static volatile ApiClient instance;
    public volatile String baseUrl;

    public ApiClient(Context context) {
    }

    public final JSONObject syncTraffic(String sessionToken, long counter, long uploadDelta, long downloadDelta) throws JSONException {
        return requestJson("POST", "/traffic/sync", new JSONObject().put("session_token", sessionToken).put("counter", counter)
                .put("upload_delta", uploadDelta).put("download_delta", downloadDelta), true);
    }

    public final JSONObject connectSession(Long nodeInstanceId) throws JSONException {
        JSONObject payload = new JSONObject();
        if (nodeInstanceId != null && nodeInstanceId > 0L) payload.put("node_id", (long) nodeInstanceId);
        return requestJson("POST", "/session/connect", payload, true);
    }

    public final JSONObject heartbeat(String sessionToken) throws JSONException {
        return requestJson("POST", "/session/heartbeat", new JSONObject().put("session_token", sessionToken), true);
    }

    public final JSONObject requestJson(String method, String path, JSONObject body, boolean auth) {
        throw new UnsupportedOperationException("placeholder");
    }
}
