/*
 * Holds one ChipGroup, fixed at construction and exposed as a public final field, for code that
 * takes a ViewGroupTarget.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.material.chip.ChipGroup;

/** 持有一个 {@code ChipGroup}。 */
public final class ChipGroupTarget implements ViewGroupTarget {

    @NonNull public final ChipGroup chipGroup;

    public ChipGroupTarget(@NonNull ChipGroup group) {
        this.chipGroup = group;
    }
}
