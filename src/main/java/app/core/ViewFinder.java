/*
 * Looks up a view by id under a root through the ViewBindings helper of the view binding library.
 */
package app.core;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public final class ViewFinder {
    /** The view with this id under root, or null. */
    public static View findById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
