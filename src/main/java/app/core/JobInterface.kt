package app.core

/** A registration that can be disposed of. */
interface JobInterface {
    fun dispose()
}
