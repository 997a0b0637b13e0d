/*
 * Shared flow of the latest release; it holds null until a check stores one.
 */
package app.core

import kotlinx.coroutines.flow.MutableStateFlow

/** The release that the last update check found, for the home screen to offer. */
object UpdateEvents {
    val releases = MutableStateFlow<ReleaseInfo?>(null)
}
