/*
 * Abstract Drawable that can act as a Drawable.Callback, leaving onDrawableChanged to subclasses.
 */
package app.core;

import android.graphics.drawable.Drawable;

public abstract class CallbackDrawable extends Drawable implements Drawable.Callback, WrappedDrawable {
    public abstract void onDrawableChanged(Drawable drawable);
}
