/*
 * Implements the shop screens: a product list, a product detail page with add-to-cart, and a cart
 * with coupons and totals. Each screen builds its repository from the shared API client, asks its
 * ViewModel for a LiveData result, and fills Compose state or bound views in the observe callback.
 * The cart lives in ApiData storage: the detail page writes it, and the cart screen reads it back
 * each time it is shown. The cart screen then recomputes the subtotal and subtracts the discount
 * of the coupons held in ApplyCouponViewModel, whose list the coupon adapter shares.
 */
package lambdas

import android.app.AlertDialog
import android.view.*
import android.widget.*
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material.*
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.*
import androidx.recyclerview.widget.*
import app.prostationary.android.databinding.*
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.models.ProductModel
import app.prostationary.android.network.models.cart.CouponModelElement
import base.ViewModelFactory
import repository.*
import t.SwitchingFunction2
import utils.PriceFormatter
import viewmodel.*

class ProductListFragment : ComposeScreen<ProductListViewModel, ProductListRepository>(ProductListViewModel::class.java, { ProductListRepository(api) }) {
    // Any tag in the loader shows the progress spinner above the list; loader() exposes it so code
    // holding this fragment can hide the tag added below.
    private val loader = Loader()
    private val products = mutableStateOf(listOf<ProductModel>())

    fun loader() = loader

    override fun onReady() {
        setContent {
            Column {
                if (loader.tags.isNotEmpty()) CircularProgressIndicator()
                products.value.forEach { product ->
                    Text("${product.name}  ${price(product.price)}", Modifier.clickable {
                        showFragment(ProductDetailsFragment.newInstance(product.id))
                    })
                }
            }
        }
        observe(viewModel.loadProducts(token)) { products.value = it }
        // Only a logged-in user gets the profile request, and the spinner stays until the
        // ProductListFragment tag is hidden.
        if (PriceFormatter.isLoggedIn(context)) {
            loader.show("ProductListFragment")
            viewModel.loadUserProfile(token).observe(viewLifecycleOwner, Observer(UserProfileObserver(this)))
        }
    }
}

class ProductDetailsFragment : Screen<ProductDetailsViewModel, FragmentProductDetailsBinding, ProductDetailsRepository>(
    ProductDetailsViewModel::class.java, FragmentProductDetailsBinding.Companion::inflate, { ProductDetailsRepository(api) }
), BottomNavTab {
    private val product = mutableStateOf<ProductModel?>(null)

    override fun onReady() {
        CartBadgeUpdater(this)(true)
        // Nothing is drawn until the product has loaded and filled the state.
        binding.composeView.setContent {
            product.value?.let { item ->
                Column {
                    Text(item.name)
                    Text(price(item.price))
                    Button({ addToCart(item) }) { Text("Add to cart") }
                    Button({ showFragment(NewReviewFragment.newInstance(item.id)) }) { Text("Write a review") }
                }
            }
        }
        // A missing product_id argument reads as 0 and is requested as "0".
        observe(viewModel.loadProduct(requireArguments().getLong("product_id").toString())) { product.value = it }
    }

    private fun addToCart(item: ProductModel) {
        val cart = ApiData.getInstance().getCartProducts(requireContext())
        val index = cart.indexOfFirst { it.id == item.id }
        // Adding a product already in the cart raises its stored quantity by one, e.g. 1 becomes
        // 2. A new product is stored as a copy with quantity 1, whatever quantity the model
        // carried. The list is written back before the badge refresh so the badge sees the new
        // cart.
        if (index >= 0) cart[index] = cart[index].copy(quantity = cart[index].quantity + 1) else cart.add(item.copy(quantity = 1))
        ApiData.getInstance().setCartProducts(requireContext(), cart)
        CartBadgeUpdater(this)(true)
    }

    companion object {
        fun newInstance(productId: Long) = ProductDetailsFragment().apply { arguments = bundleOf("product_id" to productId) }
    }
}

class CartFragment : Screen<CartViewModel, FragmentCartBinding, CartRepository>(CartViewModel::class.java, FragmentCartBinding.Companion::inflate, { CartRepository(api) }) {
    // Assigned in onReady, so any use before onReady, including refreshTotals, fails.
    private lateinit var couponState: ApplyCouponViewModel
    lateinit var appliedAdapter: CouponAdapter
    val settingsData get() = defaultData.settings

    fun getCouponState() = couponState

    @Suppress("UNCHECKED_CAST")
    override fun onReady() {
        // Scoped to this fragment through ViewModelProvider, so applied coupons outlive a
        // recreated view for as long as the fragment's ViewModel store keeps them.
        couponState = ViewModelProvider(this, ViewModelFactory(ApplyCouponRepository(api), provideApplication()))[ApplyCouponViewModel::class.java]
        // The adapter keeps the same appliedCoupons list, so changes to it show after
        // notifyDataSetChanged in refreshTotals; the callback receives false for a row tap and
        // true for a Remove tap.
        appliedAdapter = CouponAdapter(couponState.appliedCoupons, SwitchingFunction2(this, 3) as (CouponModelElement, Boolean) -> Unit)
        binding.rvAppliedCoupons.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAppliedCoupons.adapter = appliedAdapter
        binding.cvApplyCoupon.setOnClickListener { askCouponCode() }
        // This icon clears every applied coupon at once.
        binding.ivCouponDiscount.setOnClickListener {
            couponState.appliedCoupons.clear()
            refreshTotals()
        }
        binding.btnCheckout.setOnClickListener {
            // Applied coupon codes travel to shipping as a string ArrayList under "coupons".
            if (ensureLoggedIn(context, this)) showFragment(ShippingDetailsFragmentCompose().apply {
                arguments = bundleOf("coupons" to ArrayList(couponState.appliedCoupons.map { it.code }))
            })
        }
    }

    // Each Apply press starts a new request and a new observer. A code already applied is not
    // added twice, though the totals still refresh, and a refused code shows the server message as
    // a toast through observe.
    private fun askCouponCode() {
        val input = EditText(requireContext())
        AlertDialog.Builder(requireContext()).setView(input)
            .setPositiveButton("Apply") { _, _ ->
                observe(couponState.applyCoupon(token, input.text.toString().trim())) { coupon ->
                    if (couponState.appliedCoupons.none { it.code == coupon.code }) couponState.appliedCoupons.add(coupon)
                    refreshTotals()
                }
            }
            .setNegativeButton("Cancel", null).show()
    }

    // Lists each cart line as name × quantity; onFragmentVisible repeats this so changes made on
    // other screens appear when the cart comes back into view.
    override fun onShowFirst() {
        binding.tvCartItems.text = ApiData.getInstance().getCartProducts(requireContext())
            .joinToString("\n") { "${it.name} × ${it.quantity}" }
        refreshTotals()
    }

    override fun onFragmentVisible() = onShowFirst()

    fun refreshTotals() {
        val subtotal = ApiData.getInstance().getCartProducts(requireContext()).sumOf { it.price.toDouble() * it.quantity }
        // Coupon amounts that are null or not numeric count as 0.
        val discount = couponState.appliedCoupons.sumOf { it.amount?.toDoubleOrNull() ?: 0.0 }
        appliedAdapter.notifyDataSetChanged()
        binding.rvAppliedCoupons.isVisible = couponState.appliedCoupons.isNotEmpty()
        binding.tvCouponDiscountAmount.isVisible = discount > 0
        binding.ivCouponDiscount.isVisible = discount > 0
        // The Apply coupon card is shown only while no coupon is applied.
        binding.cvApplyCoupon.isVisible = couponState.appliedCoupons.isEmpty()
        binding.tvCouponDiscountAmount.text = "-" + price(discount)
        // The total is clamped at zero: a 10.20 subtotal with discounts of 5 and 2.5 gives 2.70,
        // while a discount larger than the subtotal shows 0.
        binding.tvTotal.text = "Subtotal ${price(subtotal)}\nTotal ${price(maxOf(subtotal - discount, 0.0))}"
    }
}

/**
 * Holds the list by reference, so the item count follows whatever the list contains at each layout
 * pass.
 */
class CouponAdapter(private val coupons: List<CouponModelElement>, private val onCoupon: (CouponModelElement, Boolean) -> Unit) :
    RecyclerView.Adapter<CouponAdapter.Holder>() {
    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    override fun getItemCount() = coupons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val remove = TextView(parent.context).apply { text = "Remove" }
        // Rows are built in code: a text view with width 0 and weight 1 takes the spare width, and
        // -2 is WRAP_CONTENT. The Remove label sits at child index 1, which onBindViewHolder
        // relies on.
        return Holder(LinearLayout(parent.context).apply { addView(TextView(context), LinearLayout.LayoutParams(0, -2, 1f)); addView(remove) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = coupons[position]
        (holder.row.getChildAt(0) as TextView).text = "${coupon.code}  -${coupon.amount}"
        holder.row.setOnClickListener { onCoupon(coupon, false) }
        holder.row.getChildAt(1).setOnClickListener { onCoupon(coupon, true) }
    }
}
