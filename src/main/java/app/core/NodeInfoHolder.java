/*
 * Wraps one AccessibilityNodeInfo in a final field set at construction.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

/** Holds the accessibility node that spans act on. */
public final class NodeInfoHolder {
    public final AccessibilityNodeInfo info;

    public NodeInfoHolder(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
