package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.Toast;
import java.util.List;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public final class EmptyMarker {
    /** The value of updateThreadContext when the context has no thread context element. */
    public static final NamedMarker noThreadElements = new NamedMarker("NO_THREAD_ELEMENTS", 3);

    /** The D65 white point in XYZ. */
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    /** XYZ to the cone responses of the colour appearance model (CAM16). */
    public static final float[][] xyzToConeMatrix = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f}
    };

    /** Luminance Y of a mid-grey background, L* = 50. */
    public static float backgroundY() {
        double f = (50.0 + 16.0) / 116.0;
        return (float) (f * f * f * 100.0);
    }

    public static void playTogether(AnimatorSet set, List<Animator> animators) {
        set.playTogether(animators);
    }

    /**
     * An int system property within [min, max], or the default when it isn't set. Bits 4 and 8 of
     * defaults leave min at 1 and max unbounded.
     */
    public static int readIntProperty(String name, int defaultValue, int min, int max, int defaults) {
        if ((defaults & 4) != 0) {
            min = 1;
        }
        if ((defaults & 8) != 0) {
            max = Integer.MAX_VALUE;
        }
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + '\'');
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + '\'');
        }
        return parsed;
    }

    /** Cancellable resume modes: cancellable (1) and cancellable reusable (2). */
    public static boolean isCancellableMode(int mode) {
        return mode == 1 || mode == 2;
    }

    /** Installs the element's thread context; the result is what restoreThreadContext takes back. */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        if (!(countOrElement instanceof ThreadContextElement)) {
            return noThreadElements;
        }
        ThreadContextElement element = (ThreadContextElement) countOrElement;
        return new Object[]{element, element.updateThreadContext(context)};
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldValue) {
        if (oldValue instanceof Object[]) {
            Object[] saved = (Object[]) oldValue;
            ((ThreadContextElement) saved[0]).restoreThreadContext(context, saved[1]);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The text to show for a failed call: the server's message, else the error's own. */
    public static String errorMessage(Throwable error) {
        String message = error.getMessage();
        return message != null ? message : error.toString();
    }
}
