package app.core

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/** The service's coroutine scopes over real kotlinx coroutines (`CoroutineScope(SupervisorJob() + Dispatchers.IO)`). */
class ServiceScope(override val coroutineContext: CoroutineContext) : CoroutineScope
