package viewmodel

import android.app.Application
import androidx.lifecycle.*
import androidx.paging.*
import app.prostationary.android.network.Resource
import app.prostationary.android.network.models.*
import app.prostationary.android.network.models.cart.CouponModelElement
import app.prostationary.android.network.models.userProfile.UserProfileData
import base.ResourceCallWrapper
import com.google.gson.JsonObject
import java.io.IOException
import kotlinx.coroutines.launch
import repository.*

fun <T> ViewModel.load(target: MutableLiveData<Resource<T>>, call: suspend () -> T) =
    viewModelScope.launch { target.value = ResourceCallWrapper(call) }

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

class LoginViewModel(val repository: LoginRepository, application: Application) : AndroidViewModel(application) {
    val loginResult = MutableLiveData<Resource<LoginResponse>>()
    fun login(email: String, password: String) =
        load(loginResult) { repository.login(hashMapOf("email" to email, "password" to password)) }
}

class DefaultErrorViewModel(val repository: DefaultErrorRepository, application: Application) : AndroidViewModel(application) {
    val defaultData = MutableLiveData<Resource<DefaultData>>()
    fun loadDefaultData(token: String) = load(defaultData) { repository.defaultData(token) }
}

class SettingsViewModel(val repository: SettingsRepository) : ViewModel() {
    val deleted = MutableLiveData<Resource<JsonObject>>()
    fun deleteAccount(token: String) = load(deleted) { repository.deleteAccount(token) }
}

class ApplyCouponViewModel(val repository: ApplyCouponRepository) : ViewModel() {
    val appliedCoupons = ArrayList<CouponModelElement>()
    val coupon = MutableLiveData<Resource<CouponModelElement>>()
    fun applyCoupon(token: String, code: String) = load(coupon) { repository.applyCoupon(token, code) }
}

class ProductDetailsViewModel(val repository: ProductDetailsRepository) : ViewModel() {
    val product = MutableLiveData<Resource<ProductModel>>()
    fun loadProduct(productId: String) = load(product) { repository.productDetails(productId) }
}

class ProductListViewModel(val repository: ProductListRepository) : ViewModel() {
    val products = MutableLiveData<Resource<List<ProductModel>>>()
    val userProfile = MutableLiveData<Resource<UserProfileData>>()
    fun loadProducts(token: String) = load(products) { repository.newProduct(token, hashMapOf()) }
    fun loadUserProfile(token: String) = load(userProfile) { repository.userProfile(token) }
}

class ReviewsViewModel(val repository: ReviewsRepository) : ViewModel() {
    val reviews = MutableLiveData<Resource<List<ReviewModel>>>()
    fun sendReview(token: String, data: HashMap<String, Any>) = load(reviews) { repository.productReviews(token, data) }
}

class PaymentsViewModel(val repository: PaymentsRepository) : ViewModel() {
    val order = MutableLiveData<Resource<OrderModel>>()
    fun placeOrder(token: String, data: HashMap<String, Any>) = load(order) { repository.createOrder(token, null, data) }
}

class MyOrdersViewModel(val repository: MyOrdersRepository) : ViewModel() {
    val orders = MutableLiveData<Resource<List<OrderModel>>>()
    fun loadOrders(token: String) = load(orders) { repository.orders(token) }
}

open class BookmarkState(val repository: DetailsRepository) : ViewModel() {
    var bookmarkIds: List<Long> = emptyList()
    val bookmarkResult = MutableLiveData<Resource<List<Any>>>()
    fun syncBookmark(token: String, postId: String, add: Boolean) = load(bookmarkResult) {
        val data = hashMapOf<String, Any>("post_ids" to arrayListOf<Any>(postId.toLong()))
        if (add) repository.addBookmark(token, null, data) else repository.removeBookmark(token, null, data)
    }
}

class CustomPageState(repository: DetailsRepository) : BookmarkState(repository)

class PostComposeState(val postRepository: PostListRepository) : BookmarkState(postRepository) {
    val posts = MutableLiveData<Resource<List<PostModel>>>()
    fun loadPosts(token: String) = load(posts) { postRepository.posts(token) }
}

class CustomPageViewModel(val repository: CustomPageRepository) : ViewModel() {
    val pagingData = Pager(PagingConfig(pageSize = 10, initialLoadSize = 10)) { PageSource(repository) }.flow.cachedIn(viewModelScope)
}

class PageSource(private val repository: CustomPageRepository) : PagingSource<Int, PostModel>() {
    override fun getRefreshKey(state: PagingState<Int, PostModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PostModel> {
        val page = params.key ?: 1
        return when (val result = ResourceCallWrapper { repository.pages(page, params.loadSize) }) {
            is Resource.Success -> LoadResult.Page(result.value, null, if (result.value.size < params.loadSize) null else page + 1)
            is Resource.Failure -> LoadResult.Error(IOException("pages: ${result.errorCode}"))
        }
    }
}
