/*
 * Holds the rules screen's views as plain View fields filled after construction;
 * RulesClickListener casts them, for example rbOnly to RadioButton.
 */
package app.core;

import android.view.View;

/** The views of fragment_rules. */
public final class RulesBinding {
    public final int kind;
    public View btnAll;
    public View btnNone;
    public View btnSave;
    public View etSearch;
    public View listArea;
    public View rbAll;
    public View rbExcept;
    public View rbOnly;
    public View rgMode;
    public View rvApps;
    public View swSmartRoute;
    public View tvCount;

    public RulesBinding(int kind) {
        this.kind = kind;
    }
}
