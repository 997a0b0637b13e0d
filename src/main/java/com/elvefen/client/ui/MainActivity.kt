/*
 * Hosts the four tab fragments in one container and switches between them through a MultiCallback
 * on the bottom navigation. On first creation all four are added in a single commitNow, with only
 * home left visible. On recreation the same instances are fetched back by tag, and the visible one
 * becomes currentFragment. Each creation also installs a process-wide unauthorized listener that
 * restarts at LoginActivity in a fresh task, starts the announcement check, and calls
 * launchUpdateSuspend on the home fragment.
 */
package com.elvefen.client.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.core.AccountHost
import app.core.ActionClickListener
import app.core.ApiClient
import app.core.HomeFragment
import app.core.NodesFragment
import app.core.MultiCallback
import app.core.RulesFragment
import app.core.UnauthorizedListener
import app.core.launchUpdateSuspend
import app.core.showAnnouncements
import com.elvefen.client.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch

/** Bottom navigation over the four tabs; each fragment is added once, then shown or hidden. */
class MainActivity : AppCompatActivity() {
    /**
     * Public vars because recreation replaces them with the restored instances; the tests read
     * homeFragment._binding through them.
     */
    @JvmField var homeFragment = HomeFragment()
    @JvmField var nodesFragment = NodesFragment()
    @JvmField var rulesFragment = RulesFragment()
    @JvmField var profileFragment = AccountHost()
    @JvmField var currentFragment: Fragment = homeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val fm = supportFragmentManager
        if (savedInstanceState == null) {
            // commitNow runs the transaction at once, so the fragments exist before anything below
            // uses them. Home is added last and is the only one not hidden.
            fm.beginTransaction()
                .add(R.id.fragmentContainer, profileFragment, "profile").hide(profileFragment)
                .add(R.id.fragmentContainer, rulesFragment, "rules").hide(rulesFragment)
                .add(R.id.fragmentContainer, nodesFragment, "nodes").hide(nodesFragment)
                .add(R.id.fragmentContainer, homeFragment, "home")
                .commitNow()
        } else {
            // Recreated (e.g. night mode): the fragment manager brought the tabs back.
            homeFragment = fm.findFragmentByTag("home") as HomeFragment
            nodesFragment = fm.findFragmentByTag("nodes") as NodesFragment
            rulesFragment = fm.findFragmentByTag("rules") as RulesFragment
            profileFragment = fm.findFragmentByTag("profile") as AccountHost
            // The first fragment not hidden is the tab that was on screen; if all are hidden, home
            // is used.
            currentFragment = fm.fragments.firstOrNull { !it.isHidden } ?: homeFragment
        }
        val nav = findViewById<BottomNavigationView>(R.id.bottomNav)
        val tabs = MultiCallback(0, this)
        // The listener returns the negation of onMenuItemSelected, and BottomNavigationView marks
        // an item selected only when its listener returns true.
        nav.setOnItemSelectedListener { !tabs.onMenuItemSelected(null, it) }
        // This is a static on ApiClient, so every MainActivity creation replaces the previous
        // listener. CLEAR_TASK with NEW_TASK drops every activity of the task, so Back cannot
        // reach a screen that needs the lost login.
        ApiClient.unauthorizedListener = UnauthorizedListener {
            // API calls run off the main thread, so starting the activity is posted to the UI
            // thread.
            runOnUiThread {
                startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }
        }
        lifecycleScope.launch { showAnnouncements(this@MainActivity) }
        homeFragment.launchUpdateSuspend()
    }

    /**
     * Each of these builds an ActionClickListener on homeFragment with a fixed action number and
     * calls onClick with no view.
     */
    fun openDiagnostics() = ActionClickListener(homeFragment, 2).onClick(null)
    fun showConnectionInfo() = ActionClickListener(homeFragment, 3).onClick(null)
    fun openGroup() = ActionClickListener(homeFragment, 5).onClick(null)
    fun openActivation() = ActionClickListener(homeFragment, 7).onClick(null)
    fun openPurchase() = ActionClickListener(homeFragment, 8).onClick(null)
}
