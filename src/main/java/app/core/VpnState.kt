/*
 * Process-wide connection state built from kotlinx state flows. The service moves status through
 * onConnecting, onConnected, onStopped and onError, which also set the node name, the error text
 * and the two timestamps. Speeds, latency, session totals and the report counter are written
 * through their public mutable flows. log keeps a capped list of timed lines for display. Screens
 * collect the read-only flows, which emit only when a value changes.
 */
package app.core

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The connection's live state, shared by the service and the screens. Status is "idle",
 * "connecting", "connected" or "error". The `...State` fields are the mutable flows the service
 * writes; the others are their read-only views.
 */
object VpnState {
    /**
     * Status and the other private flows change only through the functions below, so all their
     * transitions happen in one place.
     */
    private val statusState = MutableStateFlow("idle")
    @JvmField val status: StateFlow<String> = statusState

    @JvmField val latencyState = MutableStateFlow(0L)
    @JvmField val latency: StateFlow<Long> = latencyState

    private val nodeNameState = MutableStateFlow<String?>(null)
    @JvmField val nodeName: StateFlow<String?> = nodeNameState

    private val errorMessageState = MutableStateFlow<String?>(null)
    @JvmField val errorMessage: StateFlow<String?> = errorMessageState

    @JvmField val uploadSpeedState = MutableStateFlow(0L)
    @JvmField val uploadSpeed: StateFlow<Long> = uploadSpeedState
    @JvmField val downloadSpeedState = MutableStateFlow(0L)
    @JvmField val downloadSpeed: StateFlow<Long> = downloadSpeedState

    @JvmField val sessionUploadState = MutableStateFlow(0L)
    @JvmField val sessionUpload: StateFlow<Long> = sessionUploadState
    @JvmField val sessionDownloadState = MutableStateFlow(0L)
    @JvmField val sessionDownload: StateFlow<Long> = sessionDownloadState

    @JvmField val reportSeqState = MutableStateFlow(0L)
    @JvmField val reportSeq: StateFlow<Long> = reportSeqState

    /**
     * Both times are milliseconds since the epoch from System.currentTimeMillis, and 0 means not
     * set.
     */
    private val connectStartState = MutableStateFlow(0L)
    @JvmField val connectStart: StateFlow<Long> = connectStartState
    private val connectedSinceState = MutableStateFlow(0L)
    @JvmField val connectedSince: StateFlow<Long> = connectedSinceState

    private val logsState = MutableStateFlow<List<String>>(emptyList())
    @JvmField val logs: StateFlow<List<String>> = logsState

    @JvmStatic
    fun log(message: String?) {
        Log.i("VpnState", message ?: "")
        // A null message shows as "null" in this line but as an empty string in the system log.
        val line = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()) + "  " + message
        // A new list is built each time so the flow sees a changed value; when 200 lines are
        // already kept, a new one drops the oldest.
        logsState.value = (logsState.value + line).takeLast(200)
    }

    @JvmStatic
    fun setNodeName(name: String?) {
        nodeNameState.value = name
    }

    @JvmStatic
    fun onConnecting(name: String?) {
        nodeNameState.value = name
        errorMessageState.value = null
        // A new session counts its traffic and reports from zero.
        sessionUploadState.value = 0L
        sessionDownloadState.value = 0L
        reportSeqState.value = 0L
        connectStartState.value = System.currentTimeMillis()
        statusState.value = "connecting"
    }

    @JvmStatic
    fun onConnected() {
        // A core restart reports connected again: the duration keeps counting from the first time.
        if (statusState.value != "connected" || connectedSinceState.value <= 0L) {
            // Coming from connecting, idle or error, the clock starts now; only a repeat while
            // already connected with a stored time keeps that time.
            connectedSinceState.value = System.currentTimeMillis()
        }
        // Clearing connectStart marks the attempt as finished; only onConnecting sets it again.
        connectStartState.value = 0L
        statusState.value = "connected"
    }

    @JvmStatic
    fun onStopped(reason: String?) {
        if (reason != null) log(reason)
        // Session totals and the report counter stay as they are; only onConnecting zeroes them.
        uploadSpeedState.value = 0L
        downloadSpeedState.value = 0L
        latencyState.value = 0L
        connectStartState.value = 0L
        connectedSinceState.value = 0L
        // A stop that follows an error (a failed start, a connect that timed out) keeps the error shown.
        if (statusState.value != "error") statusState.value = "idle"
    }

    @JvmStatic
    fun onError(message: String?) {
        log(message)
        // The message stays until the next onConnecting clears it; onStopped leaves it.
        errorMessageState.value = message
        connectStartState.value = 0L
        connectedSinceState.value = 0L
        statusState.value = "error"
    }
}
