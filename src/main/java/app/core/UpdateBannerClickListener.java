/*
 * Click listener that opens the update dialog for the stored release and shows nothing else.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.Fragment;

/** The update banner's click: kind 1 opens the update dialog for the release. */
public final class UpdateBannerClickListener implements View.OnClickListener {
    public final Object host;
    public final int kind;
    public final Object arg;

    public UpdateBannerClickListener(Object host, int kind, Object arg) {
        this.host = host;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        // host must be an attached Fragment and arg a ReleaseInfo, because otherwise the cast or
        // requireActivity throws.
        UpdateManager.INSTANCE.showUpdateDialog(((Fragment) this.host).requireActivity(), (ReleaseInfo) this.arg, true);
    }
}
