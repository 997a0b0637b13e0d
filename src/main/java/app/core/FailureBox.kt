package app.core

/** A state that completed with an exception. */
open class FailureBox(@JvmField val cause: Throwable) {
    override fun toString() = "FailureBox[$cause]"
}
