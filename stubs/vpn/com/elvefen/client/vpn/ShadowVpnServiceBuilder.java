// Stand-in for Android's VPN interface, which the JVM host lacks: a Robolectric shadow of
// VpnService.Builder (registered in src/test/resources/robolectric.properties). It records the
// addresses, routes, DNS servers and app rules, refuses a mix of allowed and disallowed apps and
// an app that isn't installed, as Android does, and establish() hands back the read end of a pipe
// as the TUN; `last.appSide` is the write end, where tests play the apps' traffic.
package com.elvefen.client.vpn;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static ShadowVpnServiceBuilder last;

    @RealObject
    private VpnService.Builder real;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();
    public ParcelFileDescriptor appSide;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any address and prefix is recorded, unlike Android, which throws
        // IllegalArgumentException for an invalid one.
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (!disallowed.isEmpty()) throw new UnsupportedOperationException("addDisallowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
        allowed.add(pkg);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (!allowed.isEmpty()) throw new UnsupportedOperationException("addAllowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
        disallowed.add(pkg);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        appSide = pipe[1];
        last = this;
        // Only the pipe's read end is returned, so the VPN side can't write packets back, unlike
        // Android's TUN descriptor, which carries both directions.
        return pipe[0];
    }
}
