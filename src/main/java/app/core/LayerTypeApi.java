/*
 * Sets a view's layer type without a layer paint.
 */
package app.core;

import android.view.View;

public final class LayerTypeApi {
    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }
}
