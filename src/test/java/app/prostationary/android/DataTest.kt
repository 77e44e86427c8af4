/*
 * Unit tests for the data layer against the api provided by AppTest. They cover repository calls
 * no screen uses, how ResourceCallWrapper maps errors to Failure, and whether ViewModelFactory
 * builds a distinct ViewModel for each repository. They also check the language and price
 * formatting rules.
 */
package app.prostationary.android

import androidx.lifecycle.ViewModel
import app.prostationary.android.base.AppDatabase
import app.prostationary.android.network.*
import app.prostationary.android.network.models.*
import app.prostationary.android.network.response.ErrorBody
import base.*
import java.net.SocketTimeoutException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import repository.*
import retrofit2.*
import utils.PriceFormatter
import viewmodel.*

class DataTest : AppTest() {
    @Test
    fun continuationsTheScreensDoNotReach() = runBlocking {
        assertEquals(12, DefaultErrorRepository(api).asyncDashboard("")["pages"].asInt)
        assertEquals(listOf(11L, 12L), ProductDetailsRepository(api).productVariations("1").map { it.id })
    }

    @Test
    fun resourceCallWrapperTurnsErrorsIntoFailures() = runBlocking {
        // A 404 with a readable error body keeps its code and message, while an unreadable 500
        // body, a timeout and any other exception lose both; only the timeout sets the first flag
        // to true.
        assertEquals(Resource.Failure(false, 404, ErrorBody("Unknown coupon")), ResourceCallWrapper { ApplyCouponRepository(api).applyCoupon("", "NOPE") })
        assertEquals(Resource.Failure(false, null, null), ResourceCallWrapper { throw HttpException(Response.error<Any>(500, "<html>".toResponseBody())) })
        assertEquals(Resource.Failure(true, null, null), ResourceCallWrapper { throw SocketTimeoutException() })
        assertEquals(Resource.Failure(false, null, null), ResourceCallWrapper { error("broken") })
    }

    @Test
    fun factoryBuildsEachViewModelFromItsRepository() {
        val database = AppDatabase.getInstance(context)
        // These two repositories also take the database, and their ViewModels do not follow the
        // NameViewModel pattern.
        val names = mapOf("PostList" to "PostComposeState", "Details" to "CustomPageState")
        val built = ("Splash MyApps Menu PageList PostList Login ForgotPassword Profile Settings Details Webview CustomPage CustomSearch Home Category " +
            "ProductDetails ProductList ProductCategory Reviews Billing Shipping Cart ApplyCoupon Rewards FieldEditor Address AdditionalField Payments " +
            "MyOrders DefaultError Bookmark").split(" ").map { name ->
            val type = Class.forName("repository.${name}Repository")
            // constructors[0] assumes each repository has one constructor, taking either (api) or
            // (api, database).
            val repository = (if (name in names) type.constructors[0].newInstance(api, database) else type.constructors[0].newInstance(api)) as Repository
            ViewModelFactory(repository, context).create(Class.forName("viewmodel.${names[name] ?: "${name}ViewModel"}").asSubclass(ViewModel::class.java)).javaClass
        }
        // 31 names give 31 distinct classes, so no two repositories produce the same ViewModel; a
        // repository of the wrong type makes the factory throw ClassCastException.
        assertEquals(31, built.toSet().size)
        assertThrows(ClassCastException::class.java) { ViewModelFactory(CartRepository(api), context).create(LoginViewModel::class.java) }
    }

    @Test
    fun languageAndPriceRules() {
        ApiData.getInstance().setLanguage(context, null)
        // With no stored language, language() falls back to the device locale, while an explicit
        // "fr" is returned as given.
        assertEquals(listOf("fr", Locale.getDefault().language), listOf(CartRepository(api).language("fr"), CartRepository(api).language()))
        // 1234.5 with two decimals, "," as the decimal mark and "." for grouping gives 1.234,50,
        // and right_space puts the symbol after a space.
        assertEquals("1.234,50 €", PriceFormatter.formatPrice("1234.5", PriceSettings(2, ",", ".", "right_space"), "€"))
        assertEquals("$7", PriceFormatter.formatPrice("7.4", PriceSettings(0, ".", ",", "left"), "$"))
    }
}
