/*
 * Callback that supplies the Bundle to store when state is saved.
 */
package app.core;

import android.os.Bundle;

/** Gives the state to save. */
public interface StateProvider {
    Bundle saveState();
}
