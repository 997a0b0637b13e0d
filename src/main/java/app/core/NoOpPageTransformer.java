/*
 * Page transformer whose transform does nothing, leaving every page as laid out.
 */
package app.core;

import android.view.View;

public final class NoOpPageTransformer extends BaseViewTransformer {
    @Override // app.core.BaseViewTransformer
    public final void transformPage(View view, float f) {
    }
}
