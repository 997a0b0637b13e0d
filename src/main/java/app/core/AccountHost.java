package app.core;

import androidx.fragment.app.Fragment;

/** Placeholder until helper profile's AccountHost is on main: the member MultiCallback calls. */
public final class AccountHost extends Fragment {
    public final void refreshProfile() {
    }
}
