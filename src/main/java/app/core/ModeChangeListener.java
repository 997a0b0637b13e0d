/*
 * Refreshes the rules screen's count label on every route-mode radio change, whichever button was
 * checked.
 */
package app.core;

import android.widget.RadioGroup;

public final class ModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final RulesFragment fragment;

    public ModeChangeListener(RulesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        this.fragment.updateCountLabel();
    }
}
