/*
 * An abstract page transformer: subclasses change a page's view according to its float position.
 */
package app.core;

import android.view.View;

/** Transforms a page by its position relative to the centre of the pager. */
public abstract class BaseViewTransformer {
    public abstract void transformPage(View view, float position);
}
