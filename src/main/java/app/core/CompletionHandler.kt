/*
 * A single callback where cause is null when the job ended normally.
 */
package app.core

/** Called when a job completes or is cancelled, with the cause if any. */
interface CompletionHandler {
    fun invoke(cause: Throwable?)
}
