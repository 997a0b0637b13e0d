/*
 * Immutable value object that pairs a package name, a display label and an icon. Equality, hashing
 * and the text form are all built from those three fields, so two entries match only when every
 * field matches.
 */
package app.core;

import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.Intrinsics;

public final class AppEntry {
    public final String packageName;
    public final String label;
    public final Drawable icon;

    public AppEntry(String packageName, String label, Drawable icon) {
        // The label is the only field checked for null here, and hashCode depends on that because
        // it calls label.hashCode() without a null guard.
        Intrinsics.checkNotNullParameter(label, "label");
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppEntry)) {
            return false;
        }
        AppEntry other = (AppEntry) obj;
        // Fields are compared in declaration order, and the first mismatch returns false without
        // comparing the rest.
        if (!Helpers.areEqual(this.packageName, other.packageName)) {
            return false;
        }
        if (!Helpers.areEqual(this.label, other.label)) {
            return false;
        }
        return Helpers.areEqual(this.icon, other.icon);
    }

    @Override
    public final int hashCode() {
        // Combined as (package hash * 31 + label hash) * 31 + icon hash; a null field hashes as 0.
        int i = (this.packageName == null ? 0 : this.packageName.hashCode()) * 31;
        int i2 = (this.label.hashCode() + i) * 31;
        return (this.icon == null ? 0 : this.icon.hashCode()) + i2;
    }

    @Override
    public final String toString() {
        return "AppEntry(pkg=" + this.packageName + ", label=" + this.label + ", icon=" + this.icon + ")";
    }
}
