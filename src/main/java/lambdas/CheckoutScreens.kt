/*
 * Checkout and account screens built on ComposeScreen. Shipping details, shipping method and
 * payment method form a chain: each screen copies its incoming arguments into the next fragment's
 * Bundle and adds its own choice. The payment screen then reads the address and shipping method
 * when it places the order. The remaining screens load orders, send reviews and show the cached
 * profile. Content comes either from companion functions taking the fragment, a Composer and
 * change flags through runComposable, or from setContent with an int or a lambda.
 */
package lambdas

import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.os.bundleOf
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.models.*
import app.prostationary.android.network.models.countries.CountryDataItem
import app.prostationary.android.ui.activities.HomeActivity
import base.runComposable
import com.appmysite.baselibrary.utils.AMSFontUtils
import java.util.Locale
import kotlin.jvm.internal.Ref
import repository.*
import t.*
import viewmodel.*

class ShippingDetailsFragmentCompose : ComposeScreen<AddressViewModel, AddressRepository>(AddressViewModel::class.java, { AddressRepository(api) }) {
    var textColor = Color(0xFF212121)
    // Holds the picked country code. It is set through SwitchingFunction1 and stays null until a
    // country is picked.
    private val selectedCode = Ref.ObjectRef<String>()
    private val title = mutableStateOf("Shipping details")
    private val subtitle = mutableStateOf("")
    // One text state per form field in label order, which is also the order the address string is
    // joined in.
    private val fields = listOf("Name", "Address").associateWith { mutableStateOf("") }

    override fun onReady() {
        // Countries come from the cached default data; without any, the list is empty and nothing
        // is preselected.
        val countries = defaultData.countries.orEmpty()
        // Tries to preselect the country that CountryFilter matches for the device region; when
        // none matches, nothing is picked.
        @Suppress("UNCHECKED_CAST")
        val deviceCountry = countries.firstOrNull(CountryFilter(Locale.getDefault().country, 1) as (CountryDataItem) -> Boolean)
        deviceCountry?.let { pickCountry(it.code, countries) }
        setContent {
            Column {
                ShippingDetailsTitleComposable(this@ShippingDetailsFragmentCompose, title)()
                ShippingDetailsSubtitleComposable(this@ShippingDetailsFragmentCompose, subtitle)()
                fields.forEach { (label, state) -> TextField(state.value, { state.value = it }, label = { Text(label) }) }
                countries.forEach { Text(it.name, Modifier.clickable { pickCountry(it.code, countries) }) }
                // Continue requires a picked country and every field to be non-blank.
                Button({ next() }, enabled = selectedCode.element != null && fields.values.all { it.value.isNotBlank() }) { Text("Continue") }
            }
        }
    }

    private fun pickCountry(code: String, countries: List<CountryDataItem>) {
        // Stores the code through SwitchingFunction1 built with selectedCode and 0, then finds the
        // country through the same holder with 3. first throws if no country matches.
        SwitchingFunction1(selectedCode, 0)(code)
        val country = countries.first { SwitchingFunction1(selectedCode, 3)(it) as Boolean }
        // The subtitle also stores the country name, which next reads back.
        subtitle.value = "Ship to ${country.name}"
    }

    private fun next() = showFragment(ShippingMethodFragment().apply {
        // Copying the incoming Bundle carries earlier arguments, such as coupons, on to later
        // steps. requireArguments throws if this screen was opened without arguments.
        arguments = Bundle(this@ShippingDetailsFragmentCompose.requireArguments()).apply {
            // Example: Name "Ann", Address "1 Main St" and subtitle "Ship to France" give "Ann, 1
            // Main St, France".
            putString("address", (fields.values.map { it.value } + subtitle.value.removePrefix("Ship to ")).joinToString(", "))
        }
    })
}

class ShippingMethodFragment : ComposeScreen<ShippingViewModel, ShippingRepository>(ShippingViewModel::class.java, { ShippingRepository(api) }) {
    // The selected shipping method code, null until the user picks one.
    val chosen = mutableStateOf<String?>(null)

    override fun onReady() {
        setContent(10)
    }

    fun next() = showFragment(PaymentMethodFragment().apply {
        // Passes the chosen code on as shipping_method, next to the copied arguments.
        arguments = Bundle(this@ShippingMethodFragment.requireArguments()).apply { putString("shipping_method", this@ShippingMethodFragment.chosen.value) }
    })

    companion object {
        fun shippingMethodsContent(fragment: ShippingMethodFragment, composer: Composer, changed: Int) = runComposable(composer, changed) {
            Column {
                Text("Shipping method")
                // Each option shows its name followed by its cost formatted through price.
                OptionList(fragment.defaultData.shipping_methods, fragment.chosen) { "${it.name}  ${fragment.price(it.cost)}" }
                Button({ fragment.next() }, enabled = fragment.chosen.value != null) { Text("Continue to payment") }
            }
        }
    }
}

class PaymentMethodFragment : ComposeScreen<PaymentsViewModel, PaymentsRepository>(PaymentsViewModel::class.java, { PaymentsRepository(api) }) {
    val chosen = mutableStateOf<String?>(null)
    // Set once the order call succeeds; a non-null value replaces the form with a confirmation.
    val placed = mutableStateOf<OrderModel?>(null)

    override fun onReady() {
        setContent(8)
    }

    fun placeOrder() {
        val args = requireArguments()
        // Builds the order body from the saved cart, the chosen payment, the shipping method and
        // address from earlier steps, and any coupons. Absent values go out as empty strings or an
        // empty list.
        observe(viewModel.placeOrder(token, hashMapOf(
            "products" to ApiData.getInstance().getCartProducts(requireContext()),
            "payment_method" to chosen.value.orEmpty(),
            "shipping_method" to args.getString("shipping_method").orEmpty(),
            "address" to args.getString("address").orEmpty(),
            "coupons" to args.getStringArrayList("coupons").orEmpty()
        ))) {
            // The saved cart is emptied and the badge refreshed only after success, so a failed
            // order leaves the cart intact.
            ApiData.getInstance().setCartProducts(requireContext(), emptyList())
            (activity as? HomeActivity)?.refreshCartCount()
            placed.value = it
        }
    }

    companion object {
        fun paymentMethodsContent(fragment: PaymentMethodFragment, composer: Composer, changed: Int) = runComposable(composer, changed) {
            Column {
                val order = fragment.placed.value
                // Example: order 42 with total "19.5" shows "Order #42 placed, total" followed by
                // the formatted price.
                if (order != null) Text("Order #${order.id} placed, total ${fragment.price(order.total)}")
                else {
                    Text("Payment method")
                    OptionList(fragment.defaultData.payment_methods, fragment.chosen)
                    Button({ fragment.placeOrder() }, enabled = fragment.chosen.value != null) { Text("Place order") }
                }
            }
        }
    }
}

class MyOrdersFragmentHost : ComposeScreen<MyOrdersViewModel, MyOrdersRepository>(MyOrdersViewModel::class.java, { MyOrdersRepository(api) }) {
    override fun onReady() {
        // The progress content shows while the orders load and is replaced when the list arrives.
        showProgressBar()
        observe(viewModel.loadOrders(token)) { orders ->
            setContent {
                Column {
                    Text("My orders")
                    orders.forEach { Text("Order #${it.id}  ${it.status}  ${price(it.total)}") }
                }
            }
        }
    }

    fun showProgressBar() = setContent(6)

    fun progressIndicator(composer: Composer, changed: Int) = runComposable(composer, changed) { CircularProgressIndicator() }
}

class NewReviewFragment : ComposeScreen<ReviewsViewModel, ReviewsRepository>(ReviewsViewModel::class.java, { ReviewsRepository(api) }) {
    // Starts at five stars.
    val rating = mutableStateOf(5)
    val text = mutableStateOf("")
    // Replaced by the list that each send returns.
    val reviews = mutableStateOf(listOf<ReviewModel>())

    override fun onReady() {
        setContent(7)
        // The first send carries only product_id, and its response fills the review list before
        // the user writes anything.
        send(hashMapOf())
    }

    // Every body gets product_id from the arguments; getLong gives 0 if the key is missing.
    fun send(data: HashMap<String, Any>) =
        observe(viewModel.sendReview(token, data.apply { put("product_id", requireArguments().getLong("product_id")) })) { reviews.value = it }

    companion object {
        fun newInstance(productId: Long) = NewReviewFragment().apply { arguments = bundleOf("product_id" to productId) }

        fun reviewContent(fragment: NewReviewFragment, composer: Composer, changed: Int) = runComposable(composer, changed) {
            Column {
                Text("Write a review", fontFamily = AMSFontUtils.getReviewScreenFont())
                // Example: rating 3 shows 1★ 2★ 3★ 4☆ 5☆. Tapping a number sets the rating to that
                // number.
                Row {
                    (1..5).forEach { i ->
                        Text("$i" + if (i <= fragment.rating.value) "★" else "☆", Modifier.clickable { fragment.rating.value = i })
                    }
                }
                TextField(fragment.text.value, { fragment.text.value = it }, label = { Text("Your review") })
                Button({
                    fragment.send(hashMapOf("rating" to fragment.rating.value, "review" to fragment.text.value))
                    // The text is cleared as soon as the request is sent, not when it returns.
                    fragment.text.value = ""
                }, enabled = fragment.text.value.isNotBlank()) { Text("Submit") }
                // Each review shows its reviewer, as many stars as its rating, and its text.
                fragment.reviews.value.forEach { Text("${it.reviewer}: ${"★".repeat(it.rating)} ${it.review}") }
            }
        }
    }
}

class EditProfileFragmentCompose : ComposeScreen<ProfileViewModel, ProfileRepository>(ProfileViewModel::class.java, { ProfileRepository(api) }) {
    override fun onReady() {
        // The content is EditProfileContentLambda built with this fragment and 0.
        setContent { EditProfileContentLambda(this, 0)() }
    }

    @Composable
    fun editProfileContent() {
        // Read from preferences on each composition; with no saved profile, only the heading is
        // shown.
        val profile = ApiData.getInstance().getUserProfileData(requireContext())
        Column {
            Text("Edit profile")
            if (profile != null) listOf("First name" to profile.first_name, "Last name" to profile.last_name, "Email" to profile.email, "Phone" to profile.phone)
                .forEach { (label, value) -> Text("$label: ${value.orEmpty()}") }
        }
    }
}
