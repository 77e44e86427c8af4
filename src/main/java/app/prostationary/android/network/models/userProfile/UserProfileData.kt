/*
 * Stored user profile. ams_wishlist holds product ids and may be absent, as may the name and phone
 * fields.
 */
package app.prostationary.android.network.models.userProfile

data class UserProfileData(
    val email: String,
    val first_name: String?,
    val last_name: String?,
    val phone: String?,
    val ams_wishlist: ArrayList<Long>?
)
