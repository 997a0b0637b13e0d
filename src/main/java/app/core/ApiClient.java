/*
 * Every backend call follows one path: the endpoint methods build a JSONObject body and pass it to
 * requestJson, which calls requestWithFallback, which calls sendRequest once for each base URL it
 * tries and then parses the returned text. For calls that need auth, sendRequest adds the stored
 * bearer token and the device id. It returns the body for 2xx codes and otherwise throws an
 * ApiException built from the error JSON. The base URL is shared mutable state: the constructor
 * takes it from a 30-minute cache in preferences, and a successful retry on the other base
 * switches it and rewrites that cache. Login and register save the returned token, expiry and user
 * name into the same preferences that sendRequest reads later.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 客户端，封装后端 API 请求。
 * 发送 JSON 请求，处理 Base URL 回退、认证头注入和错误解析。
 */
public final class ApiClient {

    public static final ApiClientLock LOCK = new ApiClientLock();
    /**
     * Volatile, so a value stored by one thread is visible to other threads at once.
     */
    public static volatile ApiClient instance;

    /**
     * 上报流量增量。
     */
    @NonNull
    public final JSONObject syncTraffic(@NonNull String sessionToken,
                                        long counter,
                                        long uploadDelta,
                                        long downloadDelta) throws JSONException {
        // The counter and both deltas are sent as given, and the call needs auth, so a 401 here
        // clears the stored login.
        JSONObject payload = new JSONObject();
        payload.put("session_token", sessionToken);
        payload.put("counter", counter);
        payload.put("upload_delta", uploadDelta);
        payload.put("download_delta", downloadDelta);
        return requestJson("POST", "/traffic/sync", payload, true);
    }

    /** 获取首页聚合数据。 */
    @NonNull
    public final JSONObject fetchBootstrap() {
        // Sent without auth, so it works before login and a 401 here leaves the stored token
        // alone.
        return requestJson("GET", "/bootstrap", null, false);
    }

    /** 401 响应时触发 token 过期处理的回调。 */
    public static volatile UnauthorizedListener unauthorizedListener;

    public final Context appContext;
    public final Prefs prefs;
    public final HttpClient httpClient;
    public final MediaType jsonType;
    /**
     * Volatile because requestWithFallback may replace it from any calling thread after a
     * successful retry, and each request reads it once at the start.
     */
    public volatile String baseUrl;

    public final String defaultBaseUrl;
    /**
     * This is the alternate base tried after an IOException on the first attempt; if the chosen
     * alternate is blank, no retry happens.
     */
    public final String fallbackBaseUrl;

    public ApiClient(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = Prefs.Companion.get(appContext);

        // 连接超时 8 秒，读写超时 25 秒，连接失败时自动重试。
        HttpClientConfig builder = new HttpClientConfig();
        // Util.checkDuration converts each duration to milliseconds and throws on a negative, too
        // large or rounded-to-zero value.
        builder.connectTimeout = Util.checkDuration("timeout", 8L, TimeUnit.SECONDS);
        builder.readTimeout = Util.checkDuration("timeout", 25L, TimeUnit.SECONDS);
        builder.writeTimeout = Util.checkDuration("timeout", 25L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure = true;
        builder.interceptors.add(new HttpInterceptor(2));
        this.httpClient = new HttpClient(builder);
        this.jsonType = MediaType.get("application/json; charset=utf-8");

        this.defaultBaseUrl = "https://api.backend.example/api/v1";
        this.fallbackBaseUrl = "";

        // 使用缓存的 baseUrl（30 分钟有效）。
        String cachedBase = prefs.prefs.getString("api_base", null);
        long cachedTs = prefs.prefs.getLong("api_base_ts", 0L);
        // 30 × 60 × 1000 = 1,800,000 ms. A base saved 10 minutes ago (600,000 ms) still counts,
        // while one saved 31 minutes ago does not.
        long cacheTtlMs = 30 * 60 * 1000;
        boolean cacheValid = cachedBase != null
                && (System.currentTimeMillis() - cachedTs) < cacheTtlMs;
        // 只接受 defaultBaseUrl 或 fallbackBaseUrl 作为缓存值
        boolean rawValid = Helpers.areEqual(cachedBase, defaultBaseUrl)
                || Helpers.areEqual(cachedBase, fallbackBaseUrl);
        // Both tests must pass. A stale entry, or one that matches neither known base, falls back
        // to defaultBaseUrl, so a stored value can only ever select one of the two fields.
        this.baseUrl = (cacheValid && rawValid) ? cachedBase : defaultBaseUrl;
    }

    /** 修改密码。 */
    @NonNull
    public final JSONObject changePassword(@NonNull String oldPassword, @NonNull String newPassword, @NonNull String confirmPassword) throws JSONException {
        // All three password fields are sent unchanged, and no match check is made before sending.
        JSONObject payload = new JSONObject();
        payload.put("old_password", oldPassword);
        payload.put("new_password", newPassword);
        payload.put("confirm_password", confirmPassword);
        return requestJson("POST", "/auth/change-password", payload, true);
    }

    @NonNull
    public final JSONObject connectSession(@Nullable Long nodeInstanceId) throws JSONException {
        JSONObject payload = new JSONObject();
        // Only a positive id is sent; a null, zero or negative id yields an empty {} body.
        if (nodeInstanceId != null && nodeInstanceId > 0L) {
            payload.put("node_id", (long) nodeInstanceId);
        }
        return requestJson("POST", "/session/connect", payload, true);
    }

    @NonNull
    public final JSONObject heartbeat(@NonNull String sessionToken) throws JSONException {
        // The session token travels in the body, while the access token goes in the Authorization
        // header.
        JSONObject payload = new JSONObject();
        payload.put("session_token", sessionToken);
        return requestJson("POST", "/session/heartbeat", payload, true);
    }

    /**
     * 登录：请求体附带设备信息，并用设备签名密钥对 "login|用户名|设备标识|时间戳" 签名。
     */
    @NonNull
    public final JSONObject login(@NonNull String username, @NonNull String password) throws JSONException {
        Context context = this.appContext;
        String deviceKey = AppHelpers.getDeviceId(context);
        // The timestamp is in whole seconds, and this one value is both signed and sent as the
        // body's timestamp, so the two always agree.
        long timestamp = System.currentTimeMillis() / 1000;
        byte[] signedData = ("login|" + username + "|" + deviceKey + "|" + timestamp).getBytes(StandardCharsets.UTF_8);

        Object publicKeyResult;
        try {
            // Creates the signing key when its alias is missing, then exports the public key as
            // Base64 without line breaks. Any failure is caught and passed to
            // Helpers.createFailure, and a FailureResult maps to null so the field is left out.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias("vp_device_sign_v1")) {
                AppHelpers.generateSigningKey();
            }
            publicKeyResult = Base64.encodeToString(keyStore.getCertificate("vp_device_sign_v1").getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (Throwable throwable) {
            publicKeyResult = Helpers.createFailure(throwable);
        }
        String signingPublicKey = (String) (publicKeyResult instanceof FailureResult ? null : publicKeyResult);

        Object signatureResult;
        try {
            // A signing failure is handled the same way: the signature is omitted and login still
            // goes ahead.
            signatureResult = AppHelpers.signWithDeviceKey(context, signedData);
        } catch (Throwable throwable) {
            signatureResult = Helpers.createFailure(throwable);
        }
        String signature = (String) (signatureResult instanceof FailureResult ? null : signatureResult);

        JSONObject device = new JSONObject();
        device.put("device_key", deviceKey);
        if (signingPublicKey != null) {
            device.put("signing_public_key", signingPublicKey);
        }
        // The key-exchange public key is added only when ensureKeyExchangeKeys returns one.
        String kxPublicKey = AppHelpers.ensureKeyExchangeKeys(context);
        if (kxPublicKey != null) {
            device.put("kx_public_key", kxPublicKey);
        }
        String model = Build.MODEL;
        device.put("device_identifier", model + "/" + Build.ID);
        device.put("android_version", Build.VERSION.RELEASE);
        device.put("device_model", Build.MANUFACTURER + " " + model);
        device.put("app_version", "2.1.8");

        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        body.put("device", device);
        body.put("timestamp", timestamp);
        if (signature != null) {
            body.put("signature", signature);
        }

        // Login is sent without auth, so a 401 here only throws an ApiException and does not clear
        // stored credentials.
        JSONObject response = requestJson("POST", "/auth/login", body, false);
        // optString gives "" for a missing field, and that "" is stored as is.
        String accessToken = response.optString("access_token");
        SharedPreferences.Editor tokenEditor = prefs.prefs.edit();
        tokenEditor.putString("access_token", accessToken);
        tokenEditor.apply();
        String tokenExpires = response.optString("expires_at");
        SharedPreferences sharedPreferences = prefs.prefs;
        SharedPreferences.Editor expiresEditor = sharedPreferences.edit();
        expiresEditor.putString("token_expires", tokenExpires);
        expiresEditor.apply();
        JSONObject user = response.optJSONObject("user");

        // The typed username is kept only when the response has no user object. If user exists but
        // lacks a username, optString gives "" and that empty value is stored.
        String userName = user != null ? user.optString("username") : null;
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putString("username", userName != null ? userName : username);
        userEditor.apply();
        return response;
    }

    @NonNull
    public final JSONObject register(@NonNull String email, @NonNull String emailCode,
                                      @NonNull String username, @NonNull String password) throws JSONException {
        JSONObject device = new JSONObject();
        Context context = this.appContext;
        // This device block is smaller than the one login builds: it has no signing key and no
        // device_identifier, and the body carries no signature or timestamp.
        device.put("device_key", AppHelpers.getDeviceId(context));
        String kxPublicKey = AppHelpers.ensureKeyExchangeKeys(context);
        if (kxPublicKey != null) {
            device.put("kx_public_key", kxPublicKey);
        }
        device.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        device.put("android_version", Build.VERSION.RELEASE);
        device.put("app_version", "2.1.8");

        JSONObject body = new JSONObject();
        body.put("email", email);
        body.put("code", emailCode);
        body.put("username", username);
        body.put("password", password);
        body.put("device", device);

        // The token, expiry and user name are then saved in the same way and with the same
        // fallbacks as in login.
        JSONObject response = requestJson("POST", "/auth/register", body, false);

        String accessToken = response.optString("access_token");
        SharedPreferences.Editor tokenEditor = prefs.prefs.edit();
        tokenEditor.putString("access_token", accessToken);
        tokenEditor.apply();
        String tokenExpires = response.optString("expires_at");
        SharedPreferences sharedPreferences = prefs.prefs;
        SharedPreferences.Editor expiresEditor = sharedPreferences.edit();
        expiresEditor.putString("token_expires", tokenExpires);
        expiresEditor.apply();
        JSONObject user = response.optJSONObject("user");

        String userName = user != null ? user.optString("username") : null;
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putString("username", userName != null ? userName : username);
        userEditor.apply();
        return response;
    }

    /**
     * 重设密码(验证码)
     */
    @NonNull
    public final JSONObject resetPassword(@NonNull String email, @NonNull String code, @NonNull String newPassword) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("email", email);
        payload.put("code", code);
        payload.put("new_password", newPassword);
        return requestJson("POST", "/auth/reset-password", payload, false);
    }

    @NonNull
    public final JSONObject requestJson(@NonNull String method, @NonNull String path,
                                        @Nullable JSONObject payload, boolean requiresAuth) {
        try {
            // A blank body, such as an empty 2xx reply, gives an empty JSONObject instead of a
            // parse error.
            String response = requestWithFallback(method, path, payload, requiresAuth);
            if (StringUtils.isBlank(response)) {
                return new JSONObject();
            }
            return new JSONObject(response);
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from a 2xx body that is not a JSON object, is
            // rethrown unchanged even though the method declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @NonNull
    public final String requestWithFallback(@NonNull String method, @NonNull String path,
                                            @Nullable JSONObject payload, boolean requiresAuth) throws ApiException, EOFException {
        // baseUrl is read once, so the attempt, its report and the choice of the other base all
        // use the same value even if another thread switches baseUrl meanwhile.
        String primary = baseUrl;
        try {
            return sendRequest(primary, method, path, payload, requiresAuth);
        } catch (IOException originalErr) {
            // 把 primary baseUrl + 具体 path 写进错误日志
            ErrorReporter.INSTANCE.report(appContext, "api", originalErr, "base=" + primary + " path=" + path);
            // The other base is fallbackBaseUrl when primary is the default, and defaultBaseUrl
            // otherwise. For example, a client whose cached base is the alternate retries on the
            // default.
            String fallback = Helpers.areEqual(primary, defaultBaseUrl)
                ? fallbackBaseUrl : defaultBaseUrl;
            if (StringUtils.isBlank(fallback)) {
                throw originalErr;
            }
            try {
                String result = sendRequest(fallback, method, path, payload, requiresAuth);
                // baseUrl and its cache entry change only after the retry succeeds, and the fresh
                // timestamp restarts the 30-minute window that the constructor checks.
                baseUrl = fallback;
                // 持久化成功的 base + 时间戳
                SharedPreferences.Editor baseEditor = prefs.prefs.edit();
                baseEditor.putString("api_base", fallback);
                baseEditor.apply();
                SharedPreferences.Editor tsEditor = prefs.prefs.edit();
                tsEditor.putLong("api_base_ts", System.currentTimeMillis());
                tsEditor.apply();
                return result;
            } catch (IOException deepErr) {
                ErrorReporter.INSTANCE.report(appContext, "api_fallback", deepErr, "base=" + fallback + " path=" + path);
                // The caller sees the retry's error, not the first one.
                throw deepErr;
            }
        }
    }

    @NonNull
    public final String sendRequest(@NonNull String base, @NonNull String method,
                                    @NonNull String path, @Nullable JSONObject payload,
                                    boolean requiresAuth) throws ApiException, EOFException {
        try {
            Request.Builder request = new Request.Builder();
            // Base and path are joined with no separator; every caller here passes a path that
            // begins with a slash.
            request.url(base + path);
            // POST, PATCH and PUT send the payload as UTF-8 JSON, or {} when it is null. DELETE
            // sends an empty body. Any other method string hits default and keeps the builder's
            // default GET.
            switch (method) {
                case "GET":
                    request.method("GET", null);
                    break;
                case "POST":
                    {
                        JSONObject json;
                        if (payload == null) {
                            json = new JSONObject();
                        } else {
                            json = payload;
                        }
                        String str = json.toString();
                        request.method("POST", RequestBody.create(str, jsonType));
                        break;
                    }
                case "PATCH":
                    {
                        JSONObject json = payload == null ? new JSONObject() : payload;
                        String str = json.toString();
                        request.method("PATCH", RequestBody.create(str, jsonType));
                        break;
                    }
                case "PUT":
                    {
                        JSONObject json = payload == null ? new JSONObject() : payload;
                        String str = json.toString();
                        request.method("PUT", RequestBody.create(str, jsonType));
                        break;
                    }
                case "DELETE":
                    request.method("DELETE", Util.EMPTY_REQUEST);
                    break;
                default:
                    break;
            }

            // The Authorization header is added only when a token is stored, but X-Device-Id goes
            // on every authenticated call, even one without a token.
            if (requiresAuth) {
                String token = prefs.prefs.getString("access_token", null);
                if (token != null) {
                    request.header("Authorization", "Bearer " + token);
                }
                Context context = appContext;
                request.header("X-Device-Id", AppHelpers.getDeviceId(context));
            }

            request.header("Accept", "application/json");

            HttpClient client = httpClient;
            Request builtRequest = request.build();

            Response response = new HttpCall(client, builtRequest).execute();
            Throwable responseFailure = null;
            // 响应体与响应在结束时关闭，出错时附带原异常
            try {
                String body;
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    body = null;
                } else {
                    BufferedSource source = responseBody.source();
                    Throwable sourceFailure = null;
                    try {
                        MediaType contentType = responseBody.contentType();
                        Charset charset;
                        // The charset comes from Content-Type and defaults to UTF-8;
                        // readBomAsCharset then lets a byte order mark at the start of the body
                        // override it.
                        if (contentType == null || (charset = contentType.charset(StandardCharsets.UTF_8)) == null) {
                            charset = StandardCharsets.UTF_8;
                        }
                        body = source.readString(Util.readBomAsCharset(source, charset));
                    } catch (Throwable th) {
                        sourceFailure = th;
                        throw th;
                    } finally {
                        // closeFinally closes the source, and if reading failed it attaches any
                        // close error to that failure as a suppressed exception.
                        CloseableKt.closeFinally(source, sourceFailure);
                    }
                }

                // A missing body is treated like an empty one, so the 2xx return and the error
                // parsing never see null.
                if (body == null) {
                    body = "";
                }

                int status = response.code();
                // Any 2xx returns the raw text, even when empty, and parsing is left to
                // requestJson.
                if (200 <= status && status < 300) {
                    return body;
                }

                // Codes of 500 and above are reported before the exception is built; 4xx codes are
                // not reported.
                if (status >= 500) {
                    ErrorReporter.INSTANCE.report(appContext, "http", null, "status=" + response.code() + " path=" + path + " base=" + base);
                }

                // Only authenticated calls clear the stored auth on a 401 and then notify the
                // listener. The listener is copied to a local first, so a concurrent reset between
                // the null check and the call cannot cause a NullPointerException.
                if (response.code() == 401 && requiresAuth) {
                    prefs.clearAuth();
                    UnauthorizedListener listener = unauthorizedListener;
                    if (listener != null) {
                        listener.onUnauthorized();
                    }
                }

                Object evaluation;
                try {
                    // A body that is not a JSON object does not count as an error here; it just
                    // leaves errorJson null.
                    evaluation = new JSONObject(body);
                } catch (Throwable throwable) {
                    evaluation = Helpers.createFailure(throwable);
                }

                JSONObject errorJson = evaluation instanceof FailureResult ? null : (JSONObject) evaluation;
                String errorCode;
                String errorMessage;
                if (errorJson != null) {
                    errorCode = errorJson.optString("error");
                } else {
                    errorCode = null;
                }

                if (errorCode == null) {
                    errorCode = "";
                }

                // Example: a 404 with an HTML body fails to parse, so errorJson is null, the code
                // becomes HTTP_404 and the message becomes 请求失败（404）. A 400 with
                // {"error":"BAD","message":"x"} keeps BAD and x.
                if (errorCode.length() == 0) {
                    errorCode = "HTTP_" + response.code();
                }

                if (errorJson != null) {
                    errorMessage = errorJson.optString("message");
                } else {
                    errorMessage = null;
                }

                if (errorMessage == null) {
                    errorMessage = "";
                }

                String finalMessage = errorMessage.length() == 0
                        ? "请求失败（" + response.code() + "）"
                        : errorMessage;

                // The catch below catches this ApiException only so closeFinally can close the
                // response; the exception then leaves through sneakyThrow unchanged.
                throw new ApiException(errorCode, finalMessage, response.code(), errorJson);
            } catch (Throwable th) {
                responseFailure = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, responseFailure);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NonNull
    public final JSONObject fetchCurrentUser() {
        return requestJson("GET", "/me", null, true);
    }

    /** 发送重设密码验证码。 */
    @NonNull
    public final JSONObject sendCode(@NonNull String email) throws JSONException {
        // The purpose field is always reset here, and the call carries no auth.
        return requestJson("POST", "/auth/send-code", new JSONObject().put("email", email).put("purpose", "reset"), false);
    }

    /** 退出登录时注销当前会话。 */
    @NonNull
    public final JSONObject revokeSession() {
        // Sends an empty {} body with auth, so a 401 clears the stored login as on any other
        // authenticated call.
        return requestJson("POST", "/auth/logout", null, true);
    }

    /** 节点列表（含会员等级、分组与在线人数）。 */
    @NonNull
    public final JSONObject loadNodes() {
        return requestJson("GET", "/nodes", null, true);
    }

    /** 激活卡密。 */
    @NonNull
    public final JSONObject redeem(@NonNull String cardKey) throws JSONException {
        return requestJson("POST", "/card/redeem", new JSONObject().put("code", cardKey), true);
    }

    /** 最新版本清单。 */
    @NonNull
    public final JSONObject fetchReleaseManifest() {
        return requestJson("GET", "/app/release", null, false);
    }

    /** 以原类型重新抛出异常，不要求调用方声明受检异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The declared
        // RuntimeException is never returned; the return type only lets callers write throw
        // sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
