/*
 * Declares the data-access classes that ViewModels receive: each wraps the API client, and two
 * also hold the local database. Most add no calls of their own, and the few suspend functions
 * forward straight to ApiInterface, usually passing the language from the base Repository.
 * PaymentsRepository, ReviewsRepository and ProductListRepository extend the open
 * ProductDetailsRepository, and PostListRepository extends DetailsRepository, so each shares its
 * parent's fields and anything declared for the parent. removeBookmark adds a database update
 * after the server call.
 */
package repository

import app.prostationary.android.base.AppDatabase
import app.prostationary.android.network.ApiInterface
import base.Repository

open class ProductDetailsRepository(val api: ApiInterface) : Repository()
open class DetailsRepository(val api: ApiInterface, val database: AppDatabase) : Repository()

class AddressRepository(val api: ApiInterface) : Repository()
class AdditionalFieldRepository(val api: ApiInterface) : Repository()
class BillingRepository(val api: ApiInterface) : Repository()
class BookmarkRepository(val api: ApiInterface) : Repository()
class CartRepository(val api: ApiInterface) : Repository()
class CategoryRepository(val api: ApiInterface) : Repository()
class CustomSearchRepository(val api: ApiInterface) : Repository()
class FieldEditorRepository(val api: ApiInterface) : Repository()
class ForgotPasswordRepository(val api: ApiInterface) : Repository()
class HomeRepository(val api: ApiInterface) : Repository()
class MenuRepository(val api: ApiInterface) : Repository()
class MyAppsRepository(val api: ApiInterface) : Repository()
class PageListRepository(val api: ApiInterface) : Repository()
class ProductCategoryRepository(val api: ApiInterface) : Repository()
class ProfileRepository(val api: ApiInterface) : Repository()
class RewardsRepository(val api: ApiInterface) : Repository()
class ShippingRepository(val api: ApiInterface) : Repository()
class SplashRepository(val api: ApiInterface) : Repository()
class WebviewRepository(val api: ApiInterface) : Repository()
class PaymentsRepository(api: ApiInterface) : ProductDetailsRepository(api)
class ReviewsRepository(api: ApiInterface) : ProductDetailsRepository(api)

class ProductListRepository(api: ApiInterface) : ProductDetailsRepository(api) {
    suspend fun userProfile(token: String) = api.getUserProfile(token, language())
}

class PostListRepository(api: ApiInterface, database: AppDatabase) : DetailsRepository(api, database) {
    suspend fun posts(token: String) = api.getPosts(token, language())
}

class ApplyCouponRepository(val api: ApiInterface) : Repository() {
    /**
     * Unlike the other calls here, the coupon request sends no language.
     */
    suspend fun applyCoupon(token: String, code: String) = api.applyCoupon(token, code)
}

class CustomPageRepository(val api: ApiInterface) : Repository() {
    suspend fun pages(page: Int, perPage: Int) = api.getPages(language(), page, perPage)
}

class LoginRepository(val api: ApiInterface) : Repository() {
    suspend fun login(data: HashMap<String, Any>) = api.login(data)
}

class MyOrdersRepository(val api: ApiInterface) : Repository() {
    suspend fun orders(token: String) = api.getOrders(token, language())
}

class SettingsRepository(val api: ApiInterface) : Repository() {
    suspend fun deleteAccount(token: String) = api.deleteAccount(token)
}

/**
 * Inline, so the suspend call runs in the caller's coroutine. The database flag is set to 0 only
 * after the API call returns without throwing, and only when data carries a post_ids list; any
 * other type under that key throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
suspend inline fun DetailsRepository.removeBookmark(token: String, lang: String?, data: HashMap<String, Any>) =
    api.removeBookmark(token, language(lang), data).also {
        (data["post_ids"] as ArrayList<Any>?)?.let { database.commonDao().updateBookmark(it, 0) }
    }
