/*
 * Static network settings. They comprise a list of domain suffixes that the static initializer
 * extends, a builder for a fixed JSON object of four numeric settings, and a check that a server
 * entry uses no security and points at an IPv4 literal outside common private and reserved ranges.
 * The members share no state beyond the list, and the two methods can be called in any order.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class NetworkConfigs {

    public static final List TRUSTED_DOMAINS = CollectionUtils.listOf(new String[]{"youtube.com", "googlevideo.com", "ytimg.com", "ggpht.com", "google.com", "googleapis.com", "gstatic.com", "googleusercontent.com", "googlesyndication.com", "doubleclick.net", "googleadservices.com", "googletagmanager.com", "withgoogle.com", "goo.gl", "gvt1.com", "gvt2.com", "youtu.be", "youtube-nocookie.com", "openai.com", "chatgpt.com", "oaistatic.com", "oaiusercontent.com", "anthropic.com", "claude.ai", "perplexity.ai", "twitter.com", "x.com", "twimg.com", "t.co", "telegram.org", "t.me", "discord.com", "discordapp.com", "reddit.com", "wikipedia.org", "facebook.com", "fbcdn.net", "instagram.com", "cdninstagram.com", "whatsapp.com", "whatsapp.net", "messenger.com", "netflix.com", "nflxvideo.net", "nflximg.net", "nflxext.com", "spotify.com", "scdn.co", "twitch.tv", "ttvnw.net", "disneyplus.com", "hbomax.com", "primevideo.com", "bbc.com", "bbc.co.uk", "nytimes.com", "wsj.com", "bloomberg.com", "medium.com", "quora.com", "pixiv.net", "soundcloud.com", "tumblr.com", "dropbox.com", "signal.org", "protonmail.com", "proton.me", "claude.com", "gemini.google.com", "huggingface.co", "steamcommunity.com"});
    static {
        // Runs once at class load, after the list field is set, and adds two more suffixes.
        CollectionHelpers.addAll(TRUSTED_DOMAINS, CollectionUtils.listOf(new String[]{"googleapis.cn", "gstatic.cn"}));
    }
    public static JSONObject buildHandshakeConfig() throws JSONException {
        JSONObject object = new JSONObject().put("handshake", 4).put("connIdle", 300).put("uplinkOnly", 1).put("downlinkOnly", 1);
        // Kotlin null assertion on the chained put result; JSONObject.put returns the same object,
        // so this check always passes.
        Intrinsics.checkNotNullExpressionValue(object, "put(...)");
        return object;
    }

    // True when the entry has no security and its server is a public IPv4 literal.
    public static boolean isPublicServerAddress(JSONObject node) {
        String security = node.optString("security", "none");
        // A missing security value and an empty one both count as none; any other value makes the
        // entry fail the check.
        if (!(security.length() == 0 ? "none" : security).equals("none")) {
            return false;
        }
        String server = node.optString("server");
        Intrinsics.checkNotNull(server);
        // The address must split into exactly four dot-separated parts, each an integer from 0 to
        // 255; a host name such as a.b.c.d fails the integer parse, so the method returns false.
        List parts = StringsKt.split(server, new String[]{"."}, false, 0);
        if (parts.size() == 4) {
            ArrayList octets = new ArrayList(CollectionsSizes.sizeOrDefault(parts));
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                Integer octet = NumberParsing.toIntOrNull((String) it.next());
                if (octet == null) {
                    return false;
                }
                octets.add(octet);
            }
            if (!octets.isEmpty()) {
                Iterator it2 = octets.iterator();
                while (it2.hasNext()) {
                    int value = ((Number) it2.next()).intValue();
                    if (!(value >= 0 && value < 256)) {
                        return false;
                    }
                }
            }
            int first = ((Number) octets.get(0)).intValue();
            int second = ((Number) octets.get(1)).intValue();
            if (first == 10 || first == 127 || first == 0 || first >= 224 || (first == 172 && 16 <= second && second < 32)
                    || (first == 192 && second == 168) || (first == 169 && second == 254) || (first == 100 && 64 <= second && second < 128)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
