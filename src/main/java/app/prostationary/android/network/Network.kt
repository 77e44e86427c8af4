/*
 * ApiInterface declares the REST endpoints, and RemoteDataSource turns it into a Retrofit client
 * with Gson conversion. Resource wraps outcomes as success or failure, and NetworkManager
 * publishes connectivity as LiveData. ApiData is a process-wide store that persists session values
 * to one SharedPreferences file, as plain strings or Gson JSON. Callers read the token and
 * language from ApiData and pass them as header and query arguments on each endpoint call.
 */
package app.prostationary.android.network

import android.content.*
import android.net.*
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.prostationary.android.network.models.*
import app.prostationary.android.network.models.cart.CouponModelElement
import app.prostationary.android.network.models.userProfile.UserProfileData
import app.prostationary.android.network.response.ErrorBody
import com.google.gson.*
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

object API {
    // Read from the api.base.url system property, with a local address as fallback. Retrofit needs
    // the value to end in a slash so the relative endpoint paths resolve under it.
    var BASE_URL: String = System.getProperty("api.base.url", "http://localhost:8080/")
    val APPETIZE_BUILD = false
}

sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    /**
     * isNetworkError separates transport failures from HTTP errors; for HTTP errors, errorCode and
     * the parsed errorBody may be set.
     */
    data class Failure(val isNetworkError: Boolean, val errorCode: Int?, val errorBody: ErrorBody?) : Resource<Nothing>()
}

class RemoteDataSource {
    /**
     * Each call builds a fresh Retrofit instance from the current BASE_URL, so a changed URL
     * applies only to clients built afterwards.
     */
    fun <Api> buildApi(api: Class<Api>): Api = Retrofit.Builder().baseUrl(API.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create()).build().create(api)
}

/**
 * Emits true or false as the device gains or loses a network, and only while the LiveData has
 * active observers.
 */
class NetworkManager(context: Context) : LiveData<Boolean>() {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val callback = object : ConnectivityManager.NetworkCallback() {
        // Network callbacks arrive off the main thread, hence postValue rather than setting value
        // directly.
        override fun onAvailable(network: Network) = postValue(true)
        override fun onLost(network: Network) = postValue(false)
    }

    override fun onActive() {
        // Seeds a value synchronously before registering, so a new observer does not have to wait
        // for the first callback.
        value = connectivity.activeNetwork != null
        connectivity.registerDefaultNetworkCallback(callback)
    }

    /**
     * Pairs with the registration in onActive, so the same callback object is registered at most
     * once at a time.
     */
    override fun onInactive() = connectivity.unregisterNetworkCallback(callback)
}

/**
 * Singleton reached through getInstance. It holds the last used fragment in memory and everything
 * else in the api_data preferences file.
 */
class ApiData private constructor() {
    private val gson = Gson()
    /**
     * Cached by every context-taking call. getLanguage reads only this cache, so it returns null
     * until some other method here has run with a context.
     */
    private var prefs: SharedPreferences? = null
    private var lastUsedFragment: Fragment? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences("api_data", Context.MODE_PRIVATE).also { prefs = it }

    /**
     * Strings are stored as they are and any other value as Gson JSON. A null value is written as
     * a null string, which SharedPreferences treats as removing the key.
     */
    private fun put(context: Context, key: String, value: Any?) =
        prefs(context).edit().putString(key, value?.let { it as? String ?: gson.toJson(it) }).apply()

    /**
     * A missing key gives null. The Type argument lets generic lists decode with their element
     * type; for example, "[3,7]" read with longList gives [3, 7].
     */
    private fun <T> get(context: Context, key: String, type: Type): T? =
        prefs(context).getString(key, null)?.let { gson.fromJson(it, type) }

    fun setLastUsedFragment(fragment: Fragment?) { lastUsedFragment = fragment }
    fun getLastUsedFragment() = lastUsedFragment

    fun setUserToken(context: Context, token: String?) = put(context, "token", token)
    /**
     * Read directly as a string, since put stores strings unencoded; an absent token comes back as
     * an empty string, not null.
     */
    fun getUserToken(context: Context) = prefs(context).getString("token", null).orEmpty()

    /**
     * Takes the profile already as JSON text; put stores it verbatim and getUserProfileData later
     * parses it into UserProfileData.
     */
    fun setUserProfileData(context: Context, json: String?) = put(context, "profile", json)
    fun getUserProfileData(context: Context): UserProfileData? = get(context, "profile", UserProfileData::class.java)

    fun setWishListData(context: Context, wishlist: List<Long>?) = put(context, "wishlist", wishlist)

    fun setBookmarkData(context: Context, ids: List<Long>) = put(context, "bookmarks", ids)
    fun getBookmarkData(context: Context): List<Long> = get(context, "bookmarks", longList) ?: emptyList()

    fun setCartProducts(context: Context, products: List<ProductModel>) = put(context, "cart", products)
    /**
     * TypeToken keeps the ArrayList<ProductModel> element type through erasure. With no saved
     * cart, a new empty list is returned, so callers may add to it.
     */
    fun getCartProducts(context: Context): ArrayList<ProductModel> =
        get(context, "cart", object : TypeToken<ArrayList<ProductModel>>() {}.type) ?: ArrayList()

    fun setLanguage(context: Context, code: String?) = put(context, "language", code)
    fun getLanguage(): String? = prefs?.getString("language", null)

    fun setDefaultData(context: Context, data: DefaultData) = put(context, "default_data", data)
    fun getDefaultData(context: Context): DefaultData? = get(context, "default_data", DefaultData::class.java)

    companion object {
        // Shared Type used to decode bookmark id lists.
        private val longList = object : TypeToken<ArrayList<Long>>() {}.type
        private val instance = ApiData()
        fun getInstance() = instance
    }
}

private const val AUTH = "Authorization"

/**
 * Each suspend function returns the Gson-decoded body. Retrofit throws for non-2xx responses, so
 * callers handle errors. The token goes out unchanged as the Authorization header.
 */
interface ApiInterface {
    @GET("default-data")
    suspend fun getDefaultData(@Header(AUTH) token: String, @Query("lang") lang: String): DefaultData

    @GET("dashboard")
    suspend fun getAsyncDashboard(@Header(AUTH) token: String, @Query("lang") lang: String): JsonObject

    @POST("orders")
    suspend fun createOrder(@Header(AUTH) token: String, @Query("lang") lang: String, @Body data: HashMap<String, Any>): OrderModel

    @GET("orders")
    suspend fun getOrders(@Header(AUTH) token: String, @Query("lang") lang: String): List<OrderModel>

    @POST("products")
    suspend fun getNewProduct(@Header(AUTH) token: String, @Query("lang") lang: String, @Body data: HashMap<String, Any>): List<ProductModel>

    @GET("products/{id}")
    suspend fun getProductDetails(@Path("id") productId: String, @Query("lang") lang: String): ProductModel

    @GET("products/{id}/variations")
    suspend fun getProductVariations(@Path("id") productId: String, @Query("lang") lang: String): List<ProductModel>

    @POST("reviews")
    suspend fun getProductReviews(@Header(AUTH) token: String, @Body data: HashMap<String, Any>, @Query("lang") lang: String): List<ReviewModel>

    @POST("bookmarks")
    suspend fun addBookmark(@Header(AUTH) token: String, @Query("lang") lang: String, @Body data: HashMap<String, Any>): ArrayList<Long>

    @POST("bookmarks/remove")
    suspend fun removeBookmark(@Header(AUTH) token: String, @Query("lang") lang: String, @Body data: HashMap<String, Any>): ArrayList<Long>

    @POST("login")
    suspend fun login(@Body data: HashMap<String, Any>): LoginResponse

    @GET("profile")
    suspend fun getUserProfile(@Header(AUTH) token: String, @Query("lang") lang: String): UserProfileData

    @DELETE("profile")
    suspend fun deleteAccount(@Header(AUTH) token: String): JsonObject

    @GET("posts")
    suspend fun getPosts(@Header(AUTH) token: String, @Query("lang") lang: String): List<PostModel>

    /**
     * Paged listing: page and per_page go out as query parameters, and no token is sent.
     */
    @GET("pages")
    suspend fun getPages(@Query("lang") lang: String, @Query("page") page: Int, @Query("per_page") perPage: Int): List<PostModel>

    @GET("coupons/{code}")
    suspend fun applyCoupon(@Header(AUTH) token: String, @Path("code") code: String): CouponModelElement
}
