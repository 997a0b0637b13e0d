/*
 * Holds the refresh job. stop cancels the job and clears it, so a second stop does nothing.
 */
package app.core

import kotlinx.coroutines.Job

/** The connection-info dialog's live refresh: started when it shows, stopped when it closes. */
class ConnInfoSession(@JvmField val kind: Int) {
    @JvmField var job: Job? = null

    fun stop() {
        job?.cancel()
        job = null
    }
}
