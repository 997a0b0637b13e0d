/*
 * Passes connectivity callbacks to VlessVpnService. The service's defaultNetworkSeen flag
 * separates the first, replayed onAvailable from real network switches.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.Network;

import com.elvefen.client.vpn.VlessVpnService;

/**
 * Watches the system's default network for VlessVpnService. Registration replays the current
 * network as a first onAvailable, which is only noted; a later one is a switch (Wi-Fi to mobile,
 * say), after which the core is rebuilt on the new network while connected.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final VlessVpnService service;

    public DefaultNetworkCallback(VlessVpnService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        if (!service.defaultNetworkSeen) {
            service.defaultNetworkSeen = true;
            return;
        }
        // A switch that arrives while not connected is ignored. The flag stays set, so the next
        // switch is still treated as one.
        if (!Helpers.areEqual(VpnState.status.getValue(), "connected")) return;
        VpnState.log("默认网络已切换，重建内核");
        // The rebuild runs on a new thread so the callback thread is not blocked. Any failure is
        // caught and wrapped, so nothing is thrown from that thread.
        new Thread(() -> {
            try {
                VlessVpnService.restartCore(service);
            } catch (Throwable t) {
                Helpers.createFailure(t);
            }
        }).start();
    }
}
