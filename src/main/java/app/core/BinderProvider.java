/*
 * Lets callers get an IBinder without knowing the type that provides it.
 */
package app.core;

import android.os.IBinder;

/** Anything that hands out a binder. */
public interface BinderProvider {
    IBinder getBinder();
}
