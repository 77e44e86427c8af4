/*
 * Reacts to a Boolean result by syncing cart badges: on true it reads the stored cart size,
 * refreshes the host activity's count, and then hides the fragment's badge or shows that number on
 * it.
 */
package lambdas

import android.view.View
import app.prostationary.android.network.ApiData
import app.prostationary.android.ui.activities.HomeActivity

class CartBadgeUpdater(
    private val fragment: ProductDetailsFragment
) : (Any?) -> Unit {
    public override operator fun invoke(added: Any?) {
        // This throws unless added is a Boolean. A false value leaves the badge untouched.
        if (added as Boolean) {
            val count = ApiData.getInstance().getCartProducts(fragment.requireContext()).size
            // Either branch casts the activity to HomeActivity, which throws if the fragment is
            // detached or hosted by another activity.
            if (count == 0) {
                (fragment.activity as HomeActivity).refreshCartCount()
                fragment.binding.tvCartCount.visibility =
                    View.GONE
            } else {
                (fragment.activity as HomeActivity).refreshCartCount()
                fragment.binding.tvCartCount.visibility =
                    View.VISIBLE
                // A count of 3 shows as "3".
                fragment.binding.tvCartCount.text =
                    "" + count
            }
        }

    }
}
