package app.core;

import android.util.Log;

import com.elvefen.client.vpn.VlessVpnService;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 posts a session disconnect for the payload, a session token. Any other mode starts the
 * tunnel with it, a config.
 */
public final class ServiceTask implements Runnable {
    public final int mode;
    public final VlessVpnService service;
    public final String payload;

    public ServiceTask(VlessVpnService vlessVpnService, String str, int i) {
        this.mode = i;
        this.service = vlessVpnService;
        this.payload = str;
    }

    @Override
    public final void run() {
        Object obj;
        int i = this.mode;
        VlessVpnService vlessVpnService = this.service;
        String str = this.payload;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(vlessVpnService, "this$0");
                Intrinsics.checkNotNullParameter(str, "$token");
                ApiClient apiClient = ApiClient.LOCK.getInstance(vlessVpnService);
                try {
                    apiClient.requestJson("POST", "/session/disconnect", new JSONObject().put("session_token", str), true);
                    return;
                } catch (Throwable th) {
                    Helpers.createFailure(th);
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(vlessVpnService, "this$0");
                try {
                    vlessVpnService.startVpn(str);
                    obj = UnitValue.INSTANCE;
                } catch (Throwable th2) {
                    obj = Helpers.createFailure(th2);
                }
                // This is non-null only when startVpn threw. On success obj is Unit and nothing
                // is posted.
                Throwable exceptionOrNull = obj instanceof FailureResult ? ((FailureResult) obj).exception : null;
                if (exceptionOrNull != null) {
                    Log.e("VlessVpnService", "start failed", exceptionOrNull);
                    VpnState.log("启动失败：" + exceptionOrNull.getClass().getSimpleName() + ": " + exceptionOrNull.getMessage());
                    String message = exceptionOrNull.getMessage();
                    // Falls back to fixed text when the exception has no message.
                    VpnState.onError(message != null ? message : "启动失败");
                    // stopVpn gets the raw message, which may be null here.
                    vlessVpnService.stopVpn(exceptionOrNull.getMessage(), true);
                    return;
                }
                return;
        }
    }
}
