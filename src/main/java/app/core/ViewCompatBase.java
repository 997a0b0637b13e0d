/*
 * Base for view calls that vary by level; setLayerType passes a null paint to the platform method.
 */
package app.core;

import android.view.View;

/** View calls that differ by API level; this base uses the public API. */
public class ViewCompatBase {
    public void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }
}
