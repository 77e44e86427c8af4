/*
 * Defines the ViewModels and the helper that runs their requests. load starts a suspend call in a
 * coroutine scope and delivers a single Resource, either Success or Failure, through a fresh
 * LiveData, so each call is a separate request that screens watch with observe. Most ViewModels
 * only carry a repository for the factory, and the rest each wrap one repository call.
 * BookmarkState adds or removes bookmarks, and CustomPageViewModel pages through custom pages with
 * PageSource.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.*
import androidx.paging.*
import app.prostationary.android.network.Resource
import app.prostationary.android.network.models.*
import app.prostationary.android.network.models.cart.CouponModelElement
import base.ResourceCallWrapper
import java.io.IOException
import kotlinx.coroutines.*
import repository.*

fun <T> ViewModel.load(scope: CoroutineScope = viewModelScope, call: suspend () -> T): LiveData<Resource<T>> =
    MutableLiveData<Resource<T>>().also { data -> scope.launch { data.value = ResourceCallWrapper(call) } }

class SplashViewModel(val repository: SplashRepository, application: Application) : AndroidViewModel(application)
class MyAppsViewModel(val repository: MyAppsRepository) : ViewModel()
class MenuViewModel(val repository: MenuRepository) : ViewModel()
class PageListViewModel(val repository: PageListRepository) : ViewModel()
class ForgotPasswordViewModel(val repository: ForgotPasswordRepository) : ViewModel()
class ProfileViewModel(val repository: ProfileRepository) : ViewModel()
class WebviewViewModel(val repository: WebviewRepository) : ViewModel()
class CustomSearchViewModel(val repository: CustomSearchRepository) : ViewModel()
class HomeViewModel(val repository: HomeRepository) : ViewModel()
class CategoryViewModel(val repository: CategoryRepository) : ViewModel()
class ProductCategoryViewModel(val repository: ProductCategoryRepository) : ViewModel()
class BillingViewModel(val repository: BillingRepository) : ViewModel()
class ShippingViewModel(val repository: ShippingRepository) : ViewModel()
class CartViewModel(val repository: CartRepository) : ViewModel()
class RewardsViewModel(val repository: RewardsRepository) : ViewModel()
class FieldEditorViewModel(val repository: FieldEditorRepository) : ViewModel()
class AddressViewModel(val repository: AddressRepository) : ViewModel()
class AdditionalFieldViewModel(val repository: AdditionalFieldRepository) : ViewModel()
class ProductListAltViewModel(val repository: ProductListRepository) : ViewModel()
class BookmarkViewModel(val repository: BookmarkRepository) : ViewModel()

/**
 * Sends the credentials as a map keyed email and password; a wrong password comes back as a
 * Failure, which observe shows as a toast.
 */
class LoginViewModel(val repository: LoginRepository, application: Application) : AndroidViewModel(application) {
    fun login(email: String, password: String) =
        load { repository.login(hashMapOf("email" to email, "password" to password)) }
}

class DefaultErrorViewModel(val repository: DefaultErrorRepository, application: Application) : AndroidViewModel(application) {
    fun loadDefaultData(token: String) = load { repository.defaultData(token) }
}

class SettingsViewModel(val repository: SettingsRepository) : ViewModel() {
    fun deleteAccount(token: String) = load { repository.deleteAccount(token) }
}

class ApplyCouponViewModel(val repository: ApplyCouponRepository) : ViewModel() {
    /**
     * Kept in the ViewModel so the list lasts as long as it does; CartFragment's adapter reads
     * this same list, and refreshTotals sums it.
     */
    val appliedCoupons = ArrayList<CouponModelElement>()
    fun applyCoupon(token: String, code: String) = load { repository.applyCoupon(token, code) }
}

class ProductDetailsViewModel(val repository: ProductDetailsRepository) : ViewModel() {
    fun loadProduct(productId: String) = load { repository.productDetails(productId) }
}

class ProductListViewModel(val repository: ProductListRepository) : ViewModel() {
    /**
     * Sends an empty map as the request options.
     */
    fun loadProducts(token: String) = load { repository.newProduct(token, hashMapOf()) }
    fun loadUserProfile(token: String) = load { repository.userProfile(token) }
}

class ReviewsViewModel(val repository: ReviewsRepository) : ViewModel() {
    fun sendReview(token: String, data: HashMap<String, Any>) = load { repository.productReviews(token, data) }
}

class PaymentsViewModel(val repository: PaymentsRepository) : ViewModel() {
    fun placeOrder(token: String, data: HashMap<String, Any>) = load { repository.createOrder(token, null, data) }
}

class MyOrdersViewModel(val repository: MyOrdersRepository) : ViewModel() {
    fun loadOrders(token: String) = load { repository.orders(token) }
}

open class BookmarkState(val repository: DetailsRepository) : ViewModel() {
    var bookmarkIds: List<Long> = emptyList()
    /**
     * Runs on MainScope rather than viewModelScope, so clearing this ViewModel does not cancel the
     * request. postId must parse as a Long, and removing goes through removeBookmark, which also
     * sets the database flag to 0.
     */
    fun syncBookmark(token: String, postId: String, add: Boolean) = load(MainScope()) {
        val data = hashMapOf<String, Any>("post_ids" to arrayListOf<Any>(postId.toLong()))
        if (add) repository.addBookmark(token, null, data) else repository.removeBookmark(token, null, data)
    }
}

class CustomPageState(repository: DetailsRepository) : BookmarkState(repository)

class PostComposeState(val postRepository: PostListRepository) : BookmarkState(postRepository) {
    fun loadPosts(token: String) = load { postRepository.posts(token) }
}

class CustomPageViewModel(val repository: CustomPageRepository) : ViewModel() {
    /**
     * Page size and initial load size match, so every page number covers the same ten items;
     * cachedIn keeps loaded pages across collectors for the life of the ViewModel.
     */
    val pagingData = Pager(PagingConfig(pageSize = 10, initialLoadSize = 10)) { PageSource(repository) }.flow.cachedIn(viewModelScope)
}

class PageSource(private val repository: CustomPageRepository) : PagingSource<Int, PostModel>() {
    /**
     * No refresh key, so a refresh always starts again at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, PostModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PostModel> {
        // Pages are numbered from 1, and a page shorter than loadSize ends the list. With loadSize
        // 10, a full page 1 asks for page 2, and 3 items on page 2 stop there; a last page of
        // exactly 10 items costs one more, shorter request. There is no previous key, so paging
        // only moves forward.
        val page = params.key ?: 1
        // A failure becomes a LoadResult.Error whose message carries the error code.
        return when (val result = ResourceCallWrapper { repository.pages(page, params.loadSize) }) {
            is Resource.Success -> LoadResult.Page(result.value, null, if (result.value.size < params.loadSize) null else page + 1)
            is Resource.Failure -> LoadResult.Error(IOException("pages: ${result.errorCode}"))
        }
    }
}
