/*
 * A shared mutable long; JvmField exposes it as a plain field.
 */
package app.core

/** A Long the state machines share with the collectors they start. */
class MutableLong {
    @JvmField var value: Long = 0L
}
