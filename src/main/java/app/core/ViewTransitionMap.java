package app.core;

import java.util.HashMap;

/** The running transitions of each scene root. */
public final class ViewTransitionMap extends HashMap {
}
