/*
 * One CornerPathBuilder, created when the class loads and shared by every caller.
 */
package app.core;

public abstract class SharedHolder {
    public static final CornerPathBuilder shared = new CornerPathBuilder();
}
