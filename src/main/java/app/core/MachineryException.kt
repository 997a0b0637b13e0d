package app.core

/** A fault inside the coroutine machinery itself. */
class MachineryException(message: String, cause: Throwable) : Error(message, cause)
