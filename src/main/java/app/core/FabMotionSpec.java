package app.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import com.google.android.material.animation.MotionSpec;

/** The motion of a FAB change, read from an animator resource by Material's MotionSpec. */
public final class FabMotionSpec {
    public final MotionSpec spec;

    public FabMotionSpec(MotionSpec spec) {
        this.spec = spec;
    }

    public static FabMotionSpec createFromResource(Context context, int id) {
        MotionSpec spec = MotionSpec.createFromResource(context, id);
        return spec == null ? null : new FabMotionSpec(spec);
    }

    public boolean hasPropertyValues(String name) {
        return this.spec.hasPropertyValues(name);
    }

    public ObjectAnimator getAnimator(String name, Object target, Property property) {
        return this.spec.getAnimator(name, target, property);
    }
}
