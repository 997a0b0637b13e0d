package app.core

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The service's coroutine scopes over real kotlinx coroutines (`CoroutineScope(SupervisorJob() + Dispatchers.IO)`). */
class ServiceScope(override val coroutineContext: CoroutineContext) : CoroutineScope

class ScopeContext(context: CoroutineContext) : CoroutineContext by context

class ParentJob(parent: Job?) : CompletableJob by SupervisorJob(parent)

class FallbackJob(parent: Job?) : CompletableJob by Job(parent)

object BackgroundDispatchers {
    @JvmField
    val io: CoroutineDispatcher = Dispatchers.IO
}

object CoroutineKeys {
    @JvmField
    val job: CoroutineContext.Key<Job> = Job
}
