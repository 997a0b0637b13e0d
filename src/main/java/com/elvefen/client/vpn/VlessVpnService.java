/*
 * Runs a foreground VPN service that opens a TUN interface, passes its descriptor to a libv2ray
 * CoreController in this process, and publishes status, speeds and byte counts through VpnState.
 * An ACTION_START intent checks the client, posts the foreground notification and hands the config
 * to a ServiceTask on a new thread, while startVpn prepares data files, starts the core, takes a
 * wake lock, launches coroutine jobs in two scopes and registers a default-network callback.
 * pollTraffic turns the core's proxy counters into speeds, stored totals and throttled reports to
 * the panel API. Every path that replaces the core goes through establishTun, which reuses an open
 * TUN descriptor, and stopVpn, onRevoke and onDestroy release the scopes, core, descriptor and
 * wake lock.
 */
package com.elvefen.client.vpn;

import app.core.ApiClient;
import app.core.ApiHelpers;
import app.core.CollectionUtils;
import app.core.ConnectivityMonitor;
import app.core.DefaultNetworkCallback;
import app.core.FailureResult;
import app.core.Helpers;
import app.core.KernelKeepAlive;
import app.core.MultiCallback;
import app.core.NotificationApi20;
import app.core.NotificationApi21;
import app.core.NotificationApi23;
import app.core.NotificationApi24;
import app.core.NotificationApi26;
import app.core.NotificationApi29;
import app.core.NotificationBuilder;
import app.core.Prefs;
import app.core.ScopeUtils;
import app.core.ServiceScope;
import app.core.ServiceTask;
import app.core.ServiceUtils;
import app.core.SessionWatchdog;
import app.core.StringOutlines;
import app.core.TextChecks;
import app.core.TextStyle;
import app.core.UnitValue;
import app.core.VpnState;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;

import com.elvefen.client.R;
import com.elvefen.client.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.collection.ArraySet;

import kotlin.coroutines.CoroutineContext;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.text.StringsKt;

import libv2ray.CoreController;
import libv2ray.Libv2ray;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前台 VPN 服务：建立 TUN、在本进程内运行 libv2ray 的 CoreController，
 * 并把连接状态与流量写入 [VpnState]；由 Intent action 驱动启动与停止。
 */
public final class VlessVpnService extends VpnService {

    // 连通性探测地址
    public static final List<String> probeUrls = CollectionUtils.listOf(new String[]{"http://1.1.1.1/cdn-cgi/trace", "http://cp.cloudflare.com/generate_204", "http://connectivitycheck.gstatic.com/generate_204"});

    /**
     * Tries each probe URL in list order and returns the first positive delay from the core. A URL
     * that throws counts as -1. If no URL gives a positive value, the result is the last value
     * seen, for example -1 after three failures, or 0 if the last URL reported 0.
     */
    public static long probeDelay(CoreController core) {
        long delayMs = -1L;
        for (String url : probeUrls) {
            try {
                delayMs = core.measureDelay(url);
            } catch (Throwable t) {
                delayMs = -1L;
            }
            // Stops at the first success, so later URLs are not probed once one answers.
            if (delayMs > 0L) break;
        }
        return delayMs;
    }

    /**
     * Open TUN descriptor from establishTun. It stays open across core restarts and is closed only
     * in stopVpn and onDestroy.
     */
    public ParcelFileDescriptor tunFd;
    /**
     * Current core, or null between stopping an old core and creating a new one and after
     * teardown, so every reader null-checks it first.
     */
    public CoreController core;

    // 防休眠：隧道期间持有 PARTIAL_WAKE_LOCK
    public PowerManager.WakeLock wakeLock;

    // 流量轮询协程作用域（每次启动隧道时重建）
    public ServiceScope trafficScope;
    // 核心监视协程作用域
    public ServiceScope coreScope;

    // 已上报次数与尚未上报的上下行字节
    public long reportSeq, uploadTotal, downloadTotal;
    /**
     * Epoch milliseconds of the last panel report attempt and of the last traffic sample. A
     * lastSampleTime of zero means there is no earlier sample, so the first poll sets no speed.
     */
    public long lastSyncTime, lastSampleTime;

    // 当前核心配置，重拉内核时复用
    public String configJson;

    // 系统默认网络监听
    public DefaultNetworkCallback networkCallback;
    // 注册默认网络回调前重置，供回调区分首次补发的可用通知
    public boolean defaultNetworkSeen;

    public long cycleStart;

    // 当前节点名，用于通知标题
    public String nodeName;
    /**
     * Epoch milliseconds of the last notification refresh done by pollTraffic, used to space
     * refreshes by NOTIFY_MIN_MS.
     */
    public long lastNotifyTime;

    /**
     * Node ids from the start intent's long-array extra, or an empty array when the extra is
     * absent. In this class only its length is used, in the start log.
     */
    public long[] candidateNodes = new long[0];
    /**
     * Session token from the panel. An empty value turns off traffic reports in pollTraffic and
     * the end-of-session task in stopVpn.
     */
    public String sessionToken = "";

    // 核心事件回调
    public final MultiCallback coreHandler = new MultiCallback(17, this);

    // The service while its tunnel is up, for the screens' latency probe.
    public static volatile VlessVpnService running;

    /**
     * Actions that onStartCommand handles. Any other action, or a null intent, returns
     * START_NOT_STICKY and changes nothing.
     */
    private static final String ACTION_START = "com.elvefen.client.START";
    private static final String ACTION_STOP = "com.elvefen.client.STOP";
    /**
     * Extra keys read from the ACTION_START intent.
     */
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_TOKEN = "session_token";
    private static final String EXTRA_NAME = "node_name";
    private static final String EXTRA_CANDIDATES = "candidates";

    /**
     * Channel id, created on API 26 and later. The fixed notification id is shared by
     * startForeground and pollTraffic's refreshes, so they all update one notification.
     */
    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1001;
    private static final long NOTIFY_MIN_MS = 1000L;

    /** Stops the VPN from the screens: the service gets ACTION_STOP. */
    public static void stop(android.content.Context context) {
        // The stop goes through startService, so it reaches onStartCommand on the running instance
        // and calls stopVpn with endSession true.
        context.startService(new Intent(context, VlessVpnService.class).setAction(ACTION_STOP));
    }

    /**
     * 读取核心的出站流量统计：更新速率、累计流量、本地统计，
     * 并按间隔刷新通知、向面板上报流量。
     */
    public static final void pollTraffic(VlessVpnService service) {
        // Returns with no changes while no core is running, so lastSampleTime does not advance.
        // The first sample after a restart then spans the whole gap.
        CoreController c = service.core;
        if (c == null || !c.getIsRunning()) return;
        String stats = c.queryAllOutboundTrafficStats();
        if (stats == null) return;

        // 格式：tag,direction,bytes;...，只统计 proxy 出站
        long up = 0L;
        long down = 0L;
        if (!TextChecks.isBlank(stats)) {
            // Example: "proxy,uplink,500;proxy,downlink,2000;direct,uplink,9" gives up=500 and
            // down=2000. The direct entry and any entry without exactly three fields are ignored,
            // and a count that does not parse adds 0.
            Iterator it = StringsKt.split(stats, new String[]{";"}, false, 0).iterator();
            while (it.hasNext()) {
                List parts = StringsKt.split((String) it.next(), new String[]{","}, false, 0);
                if (parts.size() == 3 && Helpers.areEqual(parts.get(0), "proxy")) {
                    Long value = StringsKt.toLongOrNull((String) parts.get(2));
                    long bytes = value != null ? value : 0L;
                    String direction = (String) parts.get(1);
                    if (Helpers.areEqual(direction, "uplink")) {
                        up += bytes;
                        continue;
                    }
                    if (Helpers.areEqual(direction, "downlink")) {
                        down += bytes;
                    }
                }
            }
        }

        long now = System.currentTimeMillis();
        long last = service.lastSampleTime;
        // Speed is bytes divided by elapsed seconds. For example, 3000 downlink bytes 1500 ms
        // after the last sample give 2000 bytes per second, cut to a long. Each sample is added to
        // running totals below, so the counts are treated as amounts since the previous query.
        double seconds = last > 0L ? (now - last) / 1000.0 : 0.0;
        service.lastSampleTime = now;
        if (seconds > 0.0) {
            VpnState.uploadSpeedState.setValue((long) (up / seconds));
            VpnState.downloadSpeedState.setValue((long) (down / seconds));
        }

        // The notification is rebuilt at most once per NOTIFY_MIN_MS. A failure is caught so
        // polling still continues.
        if (now - service.lastNotifyTime >= NOTIFY_MIN_MS) {
            service.lastNotifyTime = now;
            try {
                NotificationManager nm = service.getSystemService(NotificationManager.class);
                if (nm != null) nm.notify(NOTIFICATION_ID, service.buildNotification());
            } catch (Throwable t) {
                Helpers.createFailure(t);
            }
        }

        // An idle interval skips all accumulation and reporting, so a report can only go out
        // during a poll that saw new bytes.
        if (up > 0L || down > 0L) {
            MutableStateFlow sessionUp = VpnState.sessionUploadState;
            sessionUp.setValue(((Number) sessionUp.getValue()).longValue() + up);
            MutableStateFlow sessionDown = VpnState.sessionDownloadState;
            sessionDown.setValue(((Number) sessionDown.getValue()).longValue() + down);
            service.uploadTotal += up;
            service.downloadTotal += down;

            // Lifetime totals in shared preferences are read, increased and written back on each
            // busy poll. The two keys are written by separate apply calls.
            SharedPreferences prefs = Prefs.Companion.get(service).prefs;
            long statUpload = prefs.getLong("stat_upload", 0L) + up;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("stat_upload", statUpload);
            editor.apply();
            long statDownload = prefs.getLong("stat_download", 0L) + down;
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putLong("stat_download", statDownload);
            editor2.apply();

            // Reports at most once per second and only when there is a session token. lastSyncTime
            // is set before the call, so after a failed report the next try also waits a full
            // second.
            if (now - service.lastSyncTime >= 1000L && service.sessionToken.length() > 0) {
                service.lastSyncTime = now;
                long reportUp = service.uploadTotal;
                long reportDown = service.downloadTotal;
                // reportSeq grows on every attempt, failed ones included. reportSeqState is
                // updated only after a success.
                service.reportSeq += 1L;
                Object result;
                try {
                    result = ApiClient.LOCK.getInstance(service).syncTraffic(service.sessionToken, service.reportSeq, reportUp, reportDown);
                } catch (Throwable t) {
                    result = Helpers.createFailure(t);
                }
                // 上报成功才扣减已上报的字节
                if (!(result instanceof FailureResult)) {
                    // Subtracts the snapshot that was sent instead of zeroing the totals. On
                    // failure nothing is subtracted, so those bytes go out with the next report: a
                    // failed report of 5000 followed by a poll adding 300 reports 5300.
                    service.uploadTotal -= reportUp;
                    VpnState.reportSeqState.setValue(service.reportSeq);
                    service.downloadTotal -= reportDown;
                }
            }
        }
    }

    /**
     * 从面板重新获取已保存节点（无则由面板决定）的配置并重建核心。
     */
    public static final void reloadCurrentNode(VlessVpnService service) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {
        Prefs prefs = Prefs.Companion.get(service);
        ApiClient api = ApiClient.LOCK.getInstance(service);
        // A stored node_id of zero or less, which includes the default, is sent to connectSession
        // as null. Unlike switchToNode, this keeps reportSeq and the unreported byte totals, and
        // it does not write node preferences.
        long nodeId = prefs.prefs.getLong("node_id", 0L);
        JSONObject node = api.connectSession(nodeId <= 0L ? null : Long.valueOf(nodeId));
        String config = Helpers.buildConfig(service, node);
        service.sessionToken = node.optString("session_token");
        service.configJson = config;
        // startCore reuses the open TUN descriptor, so only the core is replaced. Any exception
        // from the API call or config build leaves the old token and config in place.
        service.startCore(config);
        VpnState.onConnected();
    }

    /**
     * 用当前配置重新拉起核心；没有配置时返回 false。
     */
    public static final boolean restartCore(VlessVpnService service) {
        String config = service.configJson;
        if (config == null) return false;
        try {
            CoreController c = service.core;
            // Stop errors are caught, so an old core that fails to stop cannot block the restart.
            if (c != null) c.stopLoop();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        service.core = null;
        // Uses the same steps as startCore and leaves configJson and sessionToken unchanged.
        // establishTun returns the open descriptor, so only the core changes.
        int tun = service.establishTun();
        CoreController c2 = Libv2ray.newCoreController(service.coreHandler);
        service.core = c2;
        c2.registerProcessFinder(null);
        c2.startLoop(config, tun);
        VpnState.log("内核已重新拉起");
        return true;
    }

    /**
     * 切换到指定节点：重建核心、清零上报计数并保存节点 id 与名称。
     */
    public static final void switchToNode(VlessVpnService service, long nodeId) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // The session is fetched and the config built before any field changes. If either step
        // throws, the service keeps its old node, token and counters.
        JSONObject node = ApiClient.LOCK.getInstance(service).connectSession(nodeId);
        String config = Helpers.buildConfig(service, node);
        service.sessionToken = node.optString("session_token");
        // The report sequence and unreported bytes are reset for the new token, so bytes not yet
        // reported under the old token are dropped.
        service.reportSeq = 0L;
        service.uploadTotal = 0L;
        service.downloadTotal = 0L;
        service.configJson = config;
        service.startCore(config);
        // node_id and node_name are saved only after startCore returns. A failed start therefore
        // leaves the previous node as the one reloadCurrentNode will ask for.
        SharedPreferences prefs = Prefs.Companion.get(service).prefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("node_id", nodeId);
        editor.apply();
        String name = node.optString("node_name");
        service.nodeName = name;
        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putString("node_name", name);
        editor2.apply();
        VpnState.onConnected();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the platform passes when it restarts a sticky service, and an
        // intent without an action are both ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) return START_NOT_STICKY;
        switch (action) {
            case ACTION_STOP:
                stopVpn(null, true);
                return START_NOT_STICKY;
            case ACTION_START:
                // The client check runs before any state changes. On failure the service stops
                // itself without entering the foreground.
                if (!ServiceUtils.verifyClient(this)) {
                    VpnState.onError("客户端校验失败，请到官方渠道重新下载");
                    stopSelf();
                    return START_NOT_STICKY;
                }
                String config = intent.getStringExtra(EXTRA_CONFIG);
                String token = intent.getStringExtra(EXTRA_TOKEN);
                // Missing extras become an empty token and an empty candidate array. The node name
                // may stay null, and buildNotification then shows the connecting text.
                sessionToken = token != null ? token : "";
                String name = intent.getStringExtra(EXTRA_NAME);
                long[] cand = intent.getLongArrayExtra(EXTRA_CANDIDATES);
                candidateNodes = cand != null ? cand : new long[0];
                nodeName = name;
                // Channels exist only from API 26. The platform accepts repeated creation of an
                // existing channel id, so this runs on every start.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    ApiHelpers.noOp();
                    NotificationChannel channel = ApiHelpers.createStatusChannel();
                    ApiHelpers.setChannelDescription(channel);
                    ApiHelpers.hideBadge(channel);
                    manager.createNotificationChannel(channel);
                }
                // Runs before the config check, so even a start with a missing config posts the
                // notification once before stopVpn removes it.
                startForeground(NOTIFICATION_ID, buildNotification());
                VpnState.log("开始连接：" + (name != null ? name : "未命名") + "，候选 " + this.candidateNodes.length + " 个");
                VpnState.onConnecting(name);
                // A missing or blank config ends the attempt through stopVpn with endSession
                // false. The token taken from this intent is cleared without running the
                // end-of-session task.
                if (config == null || TextChecks.isBlank(config)) {
                    VpnState.onError("缺少节点配置");
                    stopVpn("missing config", false);
                    return START_NOT_STICKY;
                }
                // Connecting continues on a new thread through a ServiceTask, off the thread that
                // delivers onStartCommand. START_STICKY asks the platform to recreate the service
                // if its process is killed.
                new Thread(new ServiceTask(this, config, 1)).start();
                return START_STICKY;
            default:
                return START_NOT_STICKY;
        }
    }

    /**
     * 停掉旧核心，用给定配置在 TUN 上重新拉起 libv2ray 内核。
     */
    public final synchronized void startCore(String config) {
        try {
            // The old core is stopped and dropped before a new one is created. Because the method
            // is synchronized on the service, two callers cannot interleave these steps on the
            // shared fields.
            CoreController c = this.core;
            if (c != null) c.stopLoop();
        } catch (Throwable th) {
            Helpers.createFailure(th);
        }
        this.core = null;
        // Only the first call opens a TUN interface, and later starts get the same descriptor. If
        // establishTun throws IllegalStateException, the exception reaches the caller with core
        // left null.
        int tun = establishTun();
        CoreController c2 = Libv2ray.newCoreController(coreHandler);
        this.core = c2;
        c2.registerProcessFinder(null);
        c2.startLoop(config, tun);
        VpnState.log("配置已下发，长度 " + config.length());
    }

    /**
     * Returns the raw int descriptor of the open interface. The ParcelFileDescriptor stays in
     * tunFd and is closed by stopVpn or onDestroy, never here.
     */
    public final synchronized int establishTun() {
        ParcelFileDescriptor fd = this.tunFd;
        if (fd != null) return fd.getFd();
        // IPv4 gets a fixed /30 address and a single default route, so all IPv4 traffic of the
        // included apps enters the tunnel. The MTU is 1400.
        VpnService.Builder builder = new VpnService.Builder()
                .setSession("VLESS VPN").setMtu(1400)
                .addAddress("26.26.26.1", 30).addDnsServer("1.1.1.1").addRoute("0.0.0.0", 0);
        // 同时配置 IPv6 地址、默认路由与 DNS；设备不支持时忽略异常，不影响 IPv4。
        try {
            builder.addAddress("fd00:1:fd00:1::1", 128).addRoute("::", 0).addDnsServer("2606:4700:4700::1111");
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        applyRouteMode(builder);
        // establish returns null when the app is not prepared as the VPN or its permission has
        // been taken away, and that case ends in the exception below.
        ParcelFileDescriptor newFd = builder.establish();
        if (newFd != null) {
            this.tunFd = newFd;
            VpnState.log("TUN 已建立 fd=" + newFd.getFd());
            return newFd.getFd();
        }
        throw new IllegalStateException("无法创建 TUN 接口");
    }

    /**
     * 分应用代理：
     *   mode 0 = 全部应用走代理（默认）
     *   mode 1 = 仅列表内的包走代理（白名单）
     *   mode 2 = 列表内的包不走代理（黑名单）
     * 包名列表保存在共享配置 route_apps 中；本应用自身始终不走代理。
     */
    public final void applyRouteMode(VpnService.Builder builder) {
        // The app's own package is removed from the user's list first. Every branch then keeps
        // this app out of the tunnel. A mode other than 1 or 2 falls to the default branch and
        // acts like mode 0.
        SharedPreferences prefs = Prefs.Companion.get(this).prefs;
        int mode = prefs.getInt("route_mode", 0);
        Set<String> selected = prefs.getStringSet("route_apps", Collections.emptySet());
        if (selected == null) selected = Collections.emptySet();
        ArrayList apps = new ArrayList();
        for (String obj : selected) {
            if (!Helpers.areEqual(obj, getPackageName())) apps.add(obj);
        }
        switch (mode) {
            case 1:
                // With nothing selected, no allowed application is added, which the platform
                // treats as all apps. Only this app is excluded, the same as mode 0.
                if (apps.isEmpty()) {
                    VpnState.log("规则模式：未选择应用，按「全部应用」处理");
                    try {
                        builder.addDisallowedApplication(getPackageName());
                    } catch (Throwable t) {
                        Helpers.createFailure(t);
                    }
                    return;
                }
                // 白名单额外加入已安装的 GMS / WebView / 下载管理组件
                Set<String> includes = new LinkedHashSet(apps);
                // Each extra package is added only when getPackageInfo succeeds, meaning it is
                // installed. The LinkedHashSet keeps the user's order and drops duplicates.
                for (String pkg : (List<String>) CollectionUtils.listOf(new String[]{"com.google.android.gms", "com.google.android.gsf", "com.google.android.webview", "com.android.webview", "com.android.providers.downloads"})) {
                    Object info;
                    try {
                        info = getPackageManager().getPackageInfo(pkg, 0);
                    } catch (Throwable t) {
                        info = Helpers.createFailure(t);
                    }
                    if (!(info instanceof FailureResult)) includes.add(pkg);
                }
                // The platform does not allow allowed and disallowed lists on one builder, so this
                // branch never disallows this app. The app stays out of the tunnel by not being on
                // the allowed list.
                int ok = 0;
                for (String pkg : includes) {
                    if (Helpers.areEqual(pkg, getPackageName())) continue;
                    Object added;
                    try {
                        added = builder.addAllowedApplication(pkg);
                    } catch (Throwable t) {
                        added = Helpers.createFailure(t);
                    }
                    // ok counts only the packages the builder accepted. A package the builder
                    // rejects is skipped without stopping the loop.
                    if (!(added instanceof FailureResult)) ok++;
                }
                VpnState.log("规则模式：仅 " + ok + " 个包走代理（含 GMS/WebView）");
                return;
            case 2:
                try {
                    // This app is excluded first, then each selected package. Packages the builder
                    // rejects are left out of the ok2 count.
                    builder.addDisallowedApplication(getPackageName());
                } catch (Throwable t) {
                    Helpers.createFailure(t);
                }
                int ok2 = 0;
                Iterator it = apps.iterator();
                while (it.hasNext()) {
                    String pkg = (String) it.next();
                    Object added;
                    try {
                        added = builder.addDisallowedApplication(pkg);
                    } catch (Throwable t) {
                        added = Helpers.createFailure(t);
                    }
                    if (!(added instanceof FailureResult)) ok2++;
                }
                VpnState.log("规则模式：排除 " + ok2 + " 个应用，其余走代理");
                return;
            default:
                try {
                    builder.addDisallowedApplication(getPackageName());
                } catch (Throwable t) {
                    Helpers.createFailure(t);
                }
                VpnState.log("规则模式：全部应用走代理");
                return;
        }
    }

    /**
     * 停止：取消协程、停核心、关闭 TUN、释放唤醒锁；
     * endSession 为 true 时在后台线程处理本次会话 Token。
     */
    public final synchronized void stopVpn(String reason, boolean endSession) {
        // The coroutine scopes and the network callback are released first, so the jobs and
        // callback started by startVpn stop acting before the core and TUN are torn down.
        ServiceScope traffic = this.trafficScope;
        if (traffic != null) ServiceUtils.cancel(traffic);
        this.trafficScope = null;
        ServiceScope cs = this.coreScope;
        if (cs != null) ServiceUtils.cancel(cs);
        this.coreScope = null;
        unregisterNetwork();

        // Each release step catches its own failure, so trouble with one resource does not leave
        // the later ones held.
        try {
            CoreController c = this.core;
            if (c != null) c.stopLoop();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        this.core = null;
        try {
            // Closing the descriptor ends the VPN interface. Clearing tunFd makes the next
            // establishTun build a new one.
            ParcelFileDescriptor fd = this.tunFd;
            if (fd != null) fd.close();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        this.tunFd = null;

        try {
            PowerManager.WakeLock wl = this.wakeLock;
            if (wl != null && wl.isHeld()) wl.release();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        this.wakeLock = null;

        // The token is copied before the field is cleared and handed to a ServiceTask on a
        // separate thread, so this synchronized method does not wait for the session to end.
        if (endSession && this.sessionToken.length() > 0) {
            String token = this.sessionToken;
            new Thread(new ServiceTask(this, token, 0)).start();
        }
        this.sessionToken = "";
        VpnState.onStopped(reason);
        stopForeground(STOP_FOREGROUND_REMOVE);
        // Every stop also stops the service. The later onDestroy then repeats the cleanup against
        // fields that are already null.
        stopSelf();
    }

    public final synchronized void startVpn(String config) {
        CoreController c = this.core;
        // Returns at once while a core is running, so a repeated start does not replace the
        // config, wake lock or jobs.
        if (c != null && c.getIsRunning()) return;

        // Data files are placed in the files directory before that directory's path is passed to
        // initCoreEnv.
        prepareGeoFiles();
        Libv2ray.initCoreEnv(getFilesDir().getAbsolutePath(), "");
        this.configJson = config;

        startCore(config);
        // running is set only after startCore returns. If startCore throws, nothing below runs, so
        // no wake lock, jobs or callback are set up.
        running = this;
        VpnState.onConnected();

        // 防休眠：已持有则跳过
        if (this.wakeLock == null || !this.wakeLock.isHeld()) {
            try {
                PowerManager pm = getSystemService(PowerManager.class);
                if (pm != null) {
                    // The lock is not reference counted, so a single release in stopVpn or
                    // onDestroy frees it no matter how often acquire ran.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DemoVPN:core");
                    wl.setReferenceCounted(false);
                    wl.acquire();
                    this.wakeLock = wl;
                    VpnState.log("已开启休眠保活（唤醒锁）");
                }
            } catch (Throwable t) {
                Helpers.createFailure(t);
            }
        }

        // startWatchdogs cancels the previous traffic scope before launching new jobs.
        startWatchdogs();

        ServiceScope oldCoreScope = this.coreScope;
        // The old monitor scope is cancelled before the new one starts, so only one
        // ConnectivityMonitor job runs. If the context has no Job, one is added, so cancelling the
        // scope cancels its children.
        if (oldCoreScope != null) ServiceUtils.cancel(oldCoreScope);
        CoroutineContext newCoreScope = SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO());
        ScopeUtils.launch(this.coreScope = new ServiceScope(newCoreScope.get(Job.Key) == null ? newCoreScope.plus(JobKt.Job(null)) : newCoreScope), null, new ConnectivityMonitor(this, null), 3);

        // 默认网络监听：只注册一次
        if (this.networkCallback == null) {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            if (cm != null) {
                DefaultNetworkCallback cb = new DefaultNetworkCallback(this);
                this.defaultNetworkSeen = false;
                Object result;
                try {
                    cm.registerDefaultNetworkCallback(cb);
                    result = UnitValue.INSTANCE;
                } catch (Throwable th) {
                    result = Helpers.createFailure(th);
                }
                // networkCallback is stored only when registration succeeds, so a failed
                // registration is tried again on the next startVpn.
                if (!(result instanceof FailureResult)) {
                    this.networkCallback = cb;
                }
            }
        }
    }

    /**
     * Creates a fresh supervisor scope on the IO dispatcher after cancelling the old one, and runs
     * the keep-alive and session watchdog jobs in it. lastSyncTime is set to now, so the first
     * traffic report waits at least one second.
     */
    public final void startWatchdogs() {
        ServiceScope traffic = this.trafficScope;
        if (traffic != null) ServiceUtils.cancel(traffic);
        CoroutineContext newTrafficScope = SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO());
        ServiceScope newTc = new ServiceScope(newTrafficScope.get(Job.Key) == null ? newTrafficScope.plus(JobKt.Job(null)) : newTrafficScope);
        this.trafficScope = newTc;
        this.lastSyncTime = System.currentTimeMillis();

        ScopeUtils.launch(newTc, null, new KernelKeepAlive(this, null), 3);
        ScopeUtils.launch(newTc, null, new SessionWatchdog(this), 3);
    }

    public final void unregisterNetwork() {
        // networkCallback is cleared even when unregistering throws, so a later startVpn registers
        // a new callback.
        DefaultNetworkCallback cb = this.networkCallback;
        if (cb != null) {
            try {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                if (cm != null) cm.unregisterNetworkCallback(cb);
            } catch (Throwable th) {
                Helpers.createFailure(th);
            }
        }
        this.networkCallback = null;
    }

    @Override
    public final void onRevoke() {
        // The platform calls this when the VPN permission is taken away. stopVpn runs with
        // endSession true, so the end-of-session task runs the same way as on a user stop.
        stopVpn("VPN 权限被系统回收", true);
        super.onRevoke();
    }

    @Override
    public final void onDestroy() {
        // Repeats the teardown from stopVpn for a service destroyed without a stop request, but
        // without the end-of-session task or stopSelf. Each step checks for null, so after stopVpn
        // little is left to do.
        ServiceScope c = this.coreScope;
        if (c != null) ServiceUtils.cancel(c);
        this.coreScope = null;
        unregisterNetwork();
        try {
            CoreController co = this.core;
            if (co != null) co.stopLoop();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        try {
            ParcelFileDescriptor fd = this.tunFd;
            if (fd != null) fd.close();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        this.core = null;
        this.tunFd = null;
        try {
            PowerManager.WakeLock wl = this.wakeLock;
            if (wl != null && wl.isHeld()) wl.release();
        } catch (Throwable t) {
            Helpers.createFailure(t);
        }
        this.wakeLock = null;
        ServiceScope t = this.trafficScope;
        if (t != null) ServiceUtils.cancel(t);
        this.trafficScope = null;
        // running is cleared only here, so after stopVpn it stays set until the service is
        // destroyed.
        running = null;
        // 仍标记为已连接时补一次停止状态
        if (Helpers.areEqual(VpnState.status.getValue(), "connected")) VpnState.onStopped(null);
        super.onDestroy();
    }

    /**
     * 把分流数据文件从 assets 复制到 files 目录（已存在且非空则跳过）。
     */
    public final void prepareGeoFiles() {
        try {
            String[] names = {"geoip.dat", "geosite.dat"};
            // copied counts the files actually written, so the log line appears only when a copy
            // happened, for example 1 when only geosite.dat was missing.
            int copied = 0;
            for (Object entry : CollectionUtils.listOf(names)) {
                String name = (String) entry;
                File out = new File(getFilesDir(), name);
                // A zero-length file counts as missing and is copied again. Any exception stops
                // the remaining copies, and the core then runs without them; a partly written
                // file is deleted so the next start copies it again.
                if (out.exists() && out.length() > 0) continue;
                try (InputStream in = getAssets().open(name);
                     FileOutputStream os = new FileOutputStream(out)) {
                    ByteStreamsKt.copyTo(in, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (IOException e) {
                    out.delete();
                    throw e;
                }
                copied++;
            }
            if (copied > 0) VpnState.log("国内分流数据已就绪（复制 " + copied + " 个文件）");
        } catch (Exception e) {
            VpnState.log("国内分流数据准备失败（将不使用国内直连）：" + e.getMessage());
        }
    }

    public final Notification buildNotification() {
        String name = this.nodeName;
        // Reads speeds and session totals from VpnState at call time. The notification reflects
        // whatever those flows hold when the method is called.
        long up = ((Number) VpnState.uploadSpeed.getValue()).longValue();
        long down = ((Number) VpnState.downloadSpeed.getValue()).longValue();
        long sessionUp = ((Number) VpnState.sessionUpload.getValue()).longValue();
        long sessionTotal = ((Number) VpnState.sessionDownload.getValue()).longValue() + sessionUp;

        // With no node name, the title falls back to the app name and the text to the connecting
        // message. Otherwise it shows the node and current speeds, so 1536 bytes per second up
        // appears as 1.5 KB.
        String title = name != null ? "已连接 · ".concat(name) : getString(R.string.app_name);
        String text = name == null ? "正在连接…" :
                "↑ " + formatBytes(up) + "/s   ↓ " + formatBytes(down) + "/s";
        // The usage line is present only once the session has moved at least one byte.
        String usage = sessionTotal > 0L ? StringOutlines.concat("本次已用 ", formatBytes(sessionTotal)) : "";

        // Tapping the notification opens MainActivity. The immutable flag lets the PendingIntent
        // be created on platform versions that require mutability to be stated.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Fields are filled on a compat-style holder and then copied onto a platform
        // Notification.Builder. The lists created here stay empty, so the loops over their entries
        // do nothing.
        NotificationBuilder nb = new NotificationBuilder();
        ArrayList actions = new ArrayList<>();
        ArrayList persons = new ArrayList<>();
        nb.invisibleActions = new ArrayList<>();
        nb.showWhen = true;
        Notification notification = new Notification();
        nb.notification = notification;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList<>();
        nb.allowSystemActions = true;
        nb.contentTitle = NotificationBuilder.limitLength(title);
        nb.contentText = NotificationBuilder.limitLength(text);
        notification.icon = R.drawable.ic_notification;
        // 常驻 + 仅提醒一次
        nb.notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        // showWhen was set true above and is set false here, so the notification shows no
        // timestamp.
        nb.showWhen = false;
        nb.contentIntent = contentIntent;
        // Only a notification with a usage line gets the big-text style and subtext, so its
        // expanded view shows speeds and usage on two lines.
        if (usage.length() > 0) {
            TextStyle style = new TextStyle(21, false);
            style.bigText = NotificationBuilder.limitLength(text + "\n" + usage);
            nb.setStyle(style);
            nb.subText = NotificationBuilder.limitLength(usage);
        }
        Bundle extras = new Bundle();
        int sdk = Build.VERSION.SDK_INT;
        Notification.Builder builder;
        // Channels exist from API 26, so the builder is bound to CHANNEL_ID only there.
        if (sdk >= 26) {
            builder = NotificationApi26.createBuilder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(nb.contentTitle).setContentText(nb.contentText).setContentInfo(null).setContentIntent(nb.contentIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        NotificationApi23.setLargeIcon(builder, null);
        builder.setSubText(nb.subText).setUsesChronometer(false).setPriority(0);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            StringOutlines.castFailure(actionIterator.next());
            throw null;
        }
        Bundle builderExtras = nb.extras;
        if (builderExtras != null) {
            extras.putAll(builderExtras);
        }
        builder.setShowWhen(nb.showWhen);
        NotificationApi20.setLocalOnly(builder, false);
        NotificationApi20.setGroup(builder, null);
        NotificationApi20.setSortKey(builder, null);
        NotificationApi20.setGroupSummary(builder, false);
        NotificationApi21.setCategory(builder, null);
        NotificationApi21.setColor(builder, 0);
        NotificationApi21.setVisibility(builder, 0);
        NotificationApi21.setPublicVersion(builder, null);
        NotificationApi21.setSound(builder, notification.sound, notification.audioAttributes);
        // Before API 28, person entries would be merged into the string list through an ArraySet,
        // which drops duplicates. Both inputs here are empty.
        if (sdk < 28) {
            ArrayList personUris = new ArrayList<>(persons.size());
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                StringOutlines.castFailure(personIterator.next());
                throw null;
            }
            ArraySet merged = new ArraySet(people.size() + personUris.size());
            merged.addAll(personUris);
            merged.addAll(people);
            people = new ArrayList<>(merged);
        }
        if (!people.isEmpty()) {
            Iterator peopleIterator = people.iterator();
            while (peopleIterator.hasNext()) {
                NotificationApi21.addPerson(builder, (String) peopleIterator.next());
            }
        }
        ArrayList invisible = nb.invisibleActions;
        if (invisible.size() > 0) {
            if (nb.extras == null) {
                nb.extras = new Bundle();
            }
            Bundle carExtensions = nb.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            if (invisible.size() > 0) {
                StringOutlines.castFailure(invisible.get(0));
                throw null;
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carCopy.putBundle("invisible_actions", invisibleBundle);
            if (nb.extras == null) {
                nb.extras = new Bundle();
            }
            nb.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carCopy);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        builder.setExtras(nb.extras);
        NotificationApi24.setRemoteInputHistory(builder, null);
        // On API 26 and later, sound, defaults, lights and vibration are cleared on the builder,
        // so alerting follows the channel's settings.
        if (sdkInt >= 26) {
            NotificationApi26.setBadgeIconType(builder, 0);
            NotificationApi26.setSettingsText(builder, null);
            NotificationApi26.setShortcutId(builder, null);
            NotificationApi26.setTimeoutAfter(builder, 0L);
            NotificationApi26.setGroupAlertBehavior(builder, 0);
            if (!TextUtils.isEmpty(CHANNEL_ID)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkInt >= 28) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                StringOutlines.castFailure(personIterator.next());
                throw null;
            }
        }
        if (sdkInt >= 29) {
            NotificationApi29.setAllowSystemGeneratedContextualActions(builder, nb.allowSystemActions);
            NotificationApi29.setBubbleMetadata(builder, null);
        }
        TextStyle style = nb.style;
        if (style != null) {
            // BigTextStyle attaches itself to the builder in its constructor, so the style object
            // does not need to be kept.
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText((CharSequence) style.bigText);
        }
        Notification built = builder.build();
        if (style != null) {
            BaseBundle builtExtras = built.extras;
            if (builtExtras != null) {
                // Marks the built notification as using the compat big-text template whenever a
                // style was applied.
                builtExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$BigTextStyle");
            }
        }
        return built;
    }

    // 字节数格式化为 B / KB / MB / GB
    public static String formatBytes(long v) {
        // Units step by 1024. Values under 1024 show as plain bytes, KB gets one decimal, and MB
        // and GB get two. Locale.US keeps the dot as the decimal separator. For example, 1536
        // gives "1.5 KB" and 5242880 gives "5.00 MB", while negative input stays in bytes, as in
        // "-5 B".
        if (v < 1024) return v + " B";
        double kb = (double) v / 1024.0d;
        if (kb < 1024.0d) return String.format(Locale.US, "%.1f KB", kb);
        double mb = kb / 1024.0d;
        return mb < 1024.0d ? String.format(Locale.US, "%.2f MB", mb) : String.format(Locale.US, "%.2f GB", mb / 1024.0d);
    }
}
