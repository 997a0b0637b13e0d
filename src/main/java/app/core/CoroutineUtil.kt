package app.core

object CoroutineUtil {
    @JvmStatic fun hexAddress(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))

    @JvmStatic fun <T> listOf(element: T): List<T> = java.util.Collections.singletonList(element)
}
