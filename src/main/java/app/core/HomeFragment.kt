package app.core

import androidx.fragment.app.Fragment

/** Placeholder until helper home's HomeFragment is on main: the member MultiCallback calls. */
class HomeFragment : Fragment() {
    fun refreshState() {}
}
