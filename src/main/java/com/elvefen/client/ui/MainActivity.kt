package com.elvefen.client.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.core.AccountHost
import app.core.HomeFragment

/** Placeholder until helper screens' MainActivity is on main: the members MultiCallback reads. */
class MainActivity : AppCompatActivity() {
    @JvmField var homeFragment: Fragment = HomeFragment()
    @JvmField var nodesFragment: Fragment = Fragment()
    @JvmField var rulesFragment: Fragment = Fragment()
    @JvmField var profileFragment: Fragment = AccountHost()
    @JvmField var currentFragment: Fragment = homeFragment

    companion object {
        @JvmField var initMarker = 0
    }
}
