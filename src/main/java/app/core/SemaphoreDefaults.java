/*
 * Holds tuning values and marker objects for a segmented coroutine semaphore. The spin-cycle limit
 * and segment size are read through readIntProperty under the named keys, with defaults 100 and
 * 16. The four markers are distinct named sentinels.
 */
package app.core;

public abstract class SemaphoreDefaults {
    public static final int MAX_SPIN_CYCLES;
    public static final NamedMarker PERMIT;
    public static final NamedMarker TAKEN;
    public static final NamedMarker BROKEN;
    public static final NamedMarker CANCELLED;
    public static final int SEGMENT_SIZE;

    static {
        MAX_SPIN_CYCLES = EmptyMarker.readIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
        PERMIT = new NamedMarker("PERMIT", 3);
        TAKEN = new NamedMarker("TAKEN", 3);
        BROKEN = new NamedMarker("BROKEN", 3);
        CANCELLED = new NamedMarker("CANCELLED", 3);
        SEGMENT_SIZE = EmptyMarker.readIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
    }
}
