/*
 * Makes a new ClassRef on every call; nothing is cached.
 */
package app.core;

public abstract class ClassRefFactory {
    public static ClassRef classOf(Class jClass) {
        return new ClassRef(jClass);
    }
}
