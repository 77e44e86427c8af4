package lambdas

import app.prostationary.android.network.ApiData
import app.prostationary.android.network.Resource
import app.prostationary.android.network.models.userProfile.UserProfileData
import com.google.gson.Gson
import io.sentry.android.core.SentryLogcatAdapter

class UserProfileObserver(val fragment: ProductListFragment) : (Any?) -> Unit
{
    override fun invoke(resource: Any?) {
        // The cast accepts null but throws if resource is anything other than a Resource. The loader is
        // hidden before the check, so both success and failure hide it.
        val result = resource as Resource<*>?
        fragment.loader().hide("ProductListFragment")
        if (result is Resource.Success) {
            val data = result.value
            ApiData.getInstance().setUserProfileData(
                fragment.requireContext(),
                Gson().toJson(data)
            )
            // This cast throws if a success value is not UserProfileData. A null wishlist skips
            // the call, so stored wishlist data stays as it was.
            val wishlist = (result.value as UserProfileData).ams_wishlist
            if (wishlist != null) {
                ApiData.getInstance()
                    .setWishListData(fragment.requireContext(), wishlist)
            }
        } else {
            SentryLogcatAdapter.e("203------------>", "UserProfileError")
        }
    }
}
