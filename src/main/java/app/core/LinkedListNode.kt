/*
 * A node's next and prev start at itself, so a lone node is an empty circular list; a
 * RemovedMarker in _next marks a removed node, and correctPrev repairs back links around such
 * nodes.
 */
package app.core

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A node of the doubly linked list of completion nodes that a job keeps. */
open class LinkedListNode {
    @Volatile @JvmField var _next: Any = this
    @Volatile @JvmField var _prev: Any = this
    @Volatile @JvmField var _removedRef: RemovedMarker? = null

    fun next(): Any = _next

    /** Points prev back past removed nodes to the nearest live one, and links that one here. */
    fun correctPrev() {
        var prev = _prev as LinkedListNode
        // Stops at the first predecessor whose next is not a RemovedMarker; with A, B removed and
        // then C, C's prev moves from B to A.
        while (prev._next is RemovedMarker) prev = prev._prev as LinkedListNode
        prev._next = this
        _prev = prev
    }

    companion object {
        /**
         * The updaters find their fields by name string, so renaming a field makes them fail when
         * the class initialises.
         */
        @JvmField val nextUpdater: AtomicReferenceFieldUpdater<LinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, Any::class.java, "_next")
        @JvmField val removedRefUpdater: AtomicReferenceFieldUpdater<LinkedListNode, RemovedMarker> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode::class.java, RemovedMarker::class.java, "_removedRef")
    }
}
