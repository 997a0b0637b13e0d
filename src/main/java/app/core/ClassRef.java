/*
 * Wraps a Java class; kotlinNames is a single map shared by all instances.
 */
package app.core;

import java.util.HashMap;

/** A class and its Kotlin name. */
public final class ClassRef {
    public static final HashMap kotlinNames = new HashMap();
    public final Class jClass;

    public ClassRef(Class jClass) {
        this.jClass = jClass;
    }
}
