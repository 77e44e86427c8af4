/*
 * Handles Back for fragments: pops a pushed screen if there is one, asks through the exit sheet on
 * the home screen, and otherwise closes the activity.
 */
package base

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.prostationary.android.ui.activities.HomeActivity
import lambdas.BottomSheetFragment

/**
 * Created enabled, so it takes Back from the moment it is registered.
 */
class BackPressCallback(private val fragment: Fragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val activity = fragment.requireActivity()
        when {
            activity.supportFragmentManager.backStackEntryCount > 0 -> activity.supportFragmentManager.popBackStack()
            activity is HomeActivity -> BottomSheetFragment.show(activity, "exit")
            else -> activity.finish()
        }
    }
}
