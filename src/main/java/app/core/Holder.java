package app.core;

import android.view.ViewGroup;

/** Holds the scene root that transitions run in. */
public final class Holder {
    public ViewGroup sceneRoot;
}
