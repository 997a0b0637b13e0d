package app.core

/** The head of a job's list of completion nodes. */
class ListHead : LinkedListNode()
