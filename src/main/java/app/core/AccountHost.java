/*
 * This fragment builds a ProfileBinding from its inflated views in onCreateView, then in
 * onViewCreated gives each button an AccountClickListener whose kind is the button's index. It
 * then starts refreshProfile, which launches two independent coroutines in the view lifecycle's
 * scope: one reloads the account card and one reloads the traffic quota. onDestroyView drops the
 * binding, so refreshProfile does nothing until a new view exists. revokeSession is a plain
 * blocking call, so the caller must move it off the main thread.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.elvefen.client.R;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;

/**
 * The profile tab: account card, traffic quota and one button per AccountClickListener kind.
 * binding is non-null only between onCreateView and onDestroyView.
 */
public final class AccountHost extends ActivityHost {
    public ProfileBinding binding;

    /** Buttons in AccountClickListener kind order: the index is the kind. */
    private static final int[] BUTTONS = {R.id.btnDisclaimer, R.id.btnChangePassword, R.id.btnAnnouncements, R.id.btnContact, R.id.upgradeButton, R.id.btnActivate, R.id.btnCheckUpdate, R.id.btnAccountInfo, R.id.btnLogout};

    /**
     * This is the view's lifecycle owner, not the fragment's, and getViewLifecycleOwner throws
     * when no view exists.
     */
    public final LifecycleOwner getOwner() {
        return getViewLifecycleOwner();
    }

    /** Ends this login's session on the panel; blocking, LogoutAction runs it on the IO pool. */
    public final void revokeSession() {
        ApiClient.LOCK.getInstance(requireContext()).revokeSession();
    }

    /** Reloads the account card and the traffic quota from the panel. */
    public final void refreshProfile() {
        // Before onCreateView or after onDestroyView there are no views to fill, and getOwner
        // would throw, so nothing is launched.
        if (binding == null) {
            return;
        }
        CoroutineScope scope = ScopeUtils.scopeOf(getOwner());
        // Each loader gets its own coroutine, so a slow traffic load does not hold up the account
        // card.
        ScopeUtils.launch(scope, null, (s, c) -> new AccountInfoRefresher(this).run(c), 3);
        ScopeUtils.launch(scope, null, (s, c) -> new TrafficQuotaUpdater(this).run(c), 3);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_profile, container, false);
        ProfileBinding profileBinding = new ProfileBinding();
        profileBinding.heroCard = inflate.findViewById(R.id.heroCard);
        profileBinding.upgradeButton = inflate.findViewById(R.id.upgradeButton);
        profileBinding.usernameText = inflate.findViewById(R.id.usernameText);
        profileBinding.deviceText = inflate.findViewById(R.id.deviceText);
        profileBinding.expireText = inflate.findViewById(R.id.expireText);
        profileBinding.trafficText = inflate.findViewById(R.id.trafficText);
        binding = profileBinding;
        return inflate;
    }

    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The position in BUTTONS is passed as the listener's kind. Reordering the array therefore
        // changes which action each button runs, and an id missing from the layout makes
        // findViewById return null and throw here.
        for (int i = 0; i < BUTTONS.length; i++) {
            view.findViewById(BUTTONS[i]).setOnClickListener(new AccountClickListener(this, i));
        }
        refreshProfile();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releasing the binding lets the destroyed views be collected and makes later
        // refreshProfile calls return early.
        binding = null;
    }
}
