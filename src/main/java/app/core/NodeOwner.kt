/*
 * What a job state exposes while incomplete: whether it is active and its optional node list.
 */
package app.core

/** An incomplete job state: whether it is active and the list of nodes it holds, if any. */
interface NodeOwner {
    val isActive: Boolean
    val list: ListHead?
}
