package app.core;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Helpers {
    private Helpers() {
    }

    public static Object createFailure(Throwable exception) {
        return new FailureResult(exception);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * The Xray config for the node that /session/connect returns: a TUN inbound, the node's VLESS
     * outbound tagged "proxy", "direct" and "block", DNS, traffic stats and routing. With smart
     * routing on, TRUSTED_DOMAINS go through the proxy and, when the geo files are there, China's
     * sites and addresses go direct.
     */
    public static String buildConfig(Context context, JSONObject node) throws JSONException {
        String security = node.optString("security", "none");
        if (security.length() == 0) security = "none";
        JSONObject user = new JSONObject().put("id", node.getString("uuid")).put("encryption", "none").put("flow", node.optString("flow"));
        JSONObject server = new JSONObject().put("address", node.getString("server")).put("port", node.getInt("port"))
                .put("users", new JSONArray().put(user));
        JSONObject stream = new JSONObject().put("network", "tcp").put("security", security);
        if (security.equals("tls")) {
            stream.put("tlsSettings", new JSONObject().put("serverName", node.optString("sni", node.getString("server")))
                    .put("fingerprint", node.optString("fingerprint", "chrome")));
        } else if (security.equals("reality")) {
            stream.put("realitySettings", new JSONObject().put("serverName", node.optString("sni"))
                    .put("fingerprint", node.optString("fingerprint", "chrome")).put("publicKey", node.optString("public_key"))
                    .put("shortId", node.optString("short_id")));
        }
        JSONArray outbounds = new JSONArray()
                .put(new JSONObject().put("tag", "proxy").put("protocol", "vless")
                        .put("settings", new JSONObject().put("vnext", new JSONArray().put(server))).put("streamSettings", stream))
                .put(new JSONObject().put("tag", "direct").put("protocol", "freedom"))
                .put(new JSONObject().put("tag", "block").put("protocol", "blackhole"));

        JSONArray rules = new JSONArray();
        // The server itself, a public IPv4 literal, is reached directly, never through the tunnel.
        if (NetworkConfigs.isPublicServerAddress(node)) {
            rules.put(new JSONObject().put("type", "field").put("ip", new JSONArray().put(node.getString("server"))).put("outboundTag", "direct"));
        }
        if (Prefs.Companion.get(context).isSmartRouteEnabled()) {
            JSONArray domains = new JSONArray();
            for (Object d : NetworkConfigs.TRUSTED_DOMAINS) domains.put("domain:" + d);
            rules.put(new JSONObject().put("type", "field").put("domain", domains).put("outboundTag", "proxy"));
            if (geoFilesReady(context)) {
                rules.put(new JSONObject().put("type", "field").put("domain", new JSONArray().put("geosite:cn")).put("outboundTag", "direct"));
                rules.put(new JSONObject().put("type", "field").put("ip", new JSONArray().put("geoip:cn")).put("outboundTag", "direct"));
            }
        }
        JSONObject policy = new JSONObject().put("levels", new JSONObject().put("0", NetworkConfigs.buildHandshakeConfig()))
                .put("system", new JSONObject().put("statsOutboundUplink", true).put("statsOutboundDownlink", true));
        return new JSONObject()
                .put("log", new JSONObject().put("loglevel", "warning"))
                .put("dns", new JSONObject().put("servers", new JSONArray().put("1.1.1.1").put("8.8.8.8")))
                .put("inbounds", new JSONArray().put(new JSONObject().put("tag", "tun").put("protocol", "tun")
                        .put("settings", new JSONObject().put("name", "tun0").put("MTU", 1400))
                        .put("sniffing", new JSONObject().put("enabled", true).put("destOverride", new JSONArray().put("http").put("tls")))))
                .put("outbounds", outbounds)
                .put("stats", new JSONObject())
                .put("policy", policy)
                .put("routing", new JSONObject().put("domainStrategy", "IPIfNonMatch").put("rules", rules))
                .toString();
    }

    // The geo files are in the files dir, or in the assets that VlessVpnService.prepareGeoFiles
    // copies there before the core starts.
    private static boolean geoFilesReady(Context context) {
        for (String name : new String[]{"geoip.dat", "geosite.dat"}) {
            if (new File(context.getFilesDir(), name).length() > 0) continue;
            try (InputStream in = context.getAssets().open(name)) {
                if (in.read() < 0) return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
