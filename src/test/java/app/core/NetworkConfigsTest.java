/*
 * Checks NetworkConfigs.isPublicServerAddress on nodes built from a server string and an optional
 * security field. Only a dotted IPv4 literal outside the reserved ranges counts as public, and
 * only when security is absent, none or empty.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class NetworkConfigsTest {
    /**
     * A null security leaves the key out of the node, which differs from passing the empty string.
     */
    private static boolean isPublic(String server, String security) throws Exception {
        JSONObject node = new JSONObject().put("server", server);
        if (security != null) {
            node.put("security", security);
        }
        return NetworkConfigs.isPublicServerAddress(node);
    }

    @Test
    public void publicServerAddressRules() throws Exception {
        assertEquals(true, isPublic("8.8.8.8", null));
        assertEquals(true, isPublic("172.32.0.1", "none"));
        assertEquals(true, isPublic("100.128.0.1", ""));
        String[] reserved = {"10.1.2.3", "127.0.0.1", "0.1.2.3", "224.0.0.1", "255.255.255.255", "172.16.0.1",
            "172.31.255.255", "192.168.1.1", "169.254.1.1", "100.64.0.1", "100.127.255.255"};
        for (String server : reserved) {
            assertEquals(server, false, isPublic(server, null));
        }
        // Host names and malformed literals are refused: three parts, a trailing dot, an octet
        // over 255, or a sign.
        assertEquals(false, isPublic("example.com", null));
        assertEquals(false, isPublic("1.2.3", null));
        assertEquals(false, isPublic("1.2.3.", null));
        assertEquals(false, isPublic("1.2.3.256", null));
        assertEquals(false, isPublic("1.2.-3.4", null));
        // A public address with tls security is still refused.
        assertEquals(false, isPublic("8.8.8.8", "tls"));
    }
}
