/*
 * Implements a job completion node that can unregister itself. dispose reads the owner job's
 * state. If the state is this node alone, it swaps the state back to EMPTY_ACTIVE. If the state
 * holds a list, it unlinks this node by marking its next link as removed. Any other state leaves
 * nothing to undo.
 */
package app.core

import kotlinx.coroutines.DisposableHandle

abstract class JobListNode : LinkedListNode(), DisposableHandle, CompletionHandler, NodeOwner {
    /**
     * Must be assigned before dispose or toString runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var job: JobHandle

    final override val isActive: Boolean get() = true
    final override val list: ListHead? get() = null

    final override fun dispose() {
        val owner = job
        while (true) {
            val state = owner.state()
            if (state !is JobListNode) {
                if (state is NodeOwner && state.list != null) {
                    // 从所在链表中摘除本节点
                    while (true) {
                        val next = next()
                        // A marker in next means this node was already removed, so there is
                        // nothing to do.
                        if (next is RemovedMarker) {
                            return
                        }
                        if (next === this) {
                            return
                        }
                        val nextNode = next as LinkedListNode
                        val removedRefUpdater = LinkedListNode.removedRefUpdater
                        // Reuses the RemovedMarker cached on nextNode, or creates and stores one
                        // if it is absent.
                        val removed = (removedRefUpdater.get(nextNode) as RemovedMarker?)
                            ?: RemovedMarker(nextNode).also { removedRefUpdater.set(nextNode, it) }
                        do {
                            val nextUpdater = LinkedListNode.nextUpdater
                            // Swapping next for the marker is the logical removal; correctPrev
                            // then repairs the neighbours' back links. The CAS retries while next
                            // is unchanged, and the outer loop re-reads next if it changed.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.correctPrev()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            if (state !== this) {
                return
            }
            // 仅剩本节点时把任务状态换回空的活动状态
            val empty = JobStates.EMPTY_ACTIVE
            do {
                val stateUpdater = JobHandle.stateUpdater
                // If the CAS loses because the state changed, the outer loop re-reads it and
                // handles the new state.
                if (stateUpdater.compareAndSet(owner, state, empty)) {
                    return
                }
            } while (stateUpdater.get(owner) === state)
        }
    }

    final override fun toString(): String {
        return javaClass.simpleName + "@" + CoroutineUtil.hexAddress(this) +
            "[job@" + CoroutineUtil.hexAddress(job) + "]"
    }
}
