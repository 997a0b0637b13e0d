/*
 * The marker's type, not its ref, shows that a next pointer belongs to a removed node.
 */
package app.core

/** Stands in a removed node's next pointer, holding the node that followed it. */
class RemovedMarker(@JvmField val ref: LinkedListNode) {
    override fun toString() = "Removed[$ref]"
}
