package app.core

/** Thrown where code that never returns (a flow collection) returned after all. */
class NothingValueException : RuntimeException()
