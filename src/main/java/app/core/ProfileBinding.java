/*
 * Fields are plain Views, so callers cast them to the widget types they need.
 */
package app.core;

import android.view.View;

/** View binding of fragment_profile.xml; AccountHost.onCreateView fills it. */
public final class ProfileBinding {
    public View heroCard;
    public View upgradeButton;
    public View usernameText;
    public View deviceText;
    public View expireText;
    public View trafficText;
}
