package app.core;

import java.util.HashMap;

/** A small map. */
public final class CompactMap extends HashMap {
}
