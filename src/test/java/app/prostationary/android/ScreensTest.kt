/*
 * Drives the app end to end under Robolectric: each test starts an activity, taps views by their
 * text, waits for replies and asserts on the shown text, toasts and stored data. The helpers log
 * in through the form, open a product and wait for its detail page, or seed a two-line cart and
 * open it. The tests cover the launch flow, the login gate, navigation and connectivity, coupons,
 * cart badges, bookmarks, paged custom pages, settings sheets, checkout and reviews.
 */
package app.prostationary.android

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.models.ProductModel
import app.prostationary.android.ui.activities.*
import lambdas.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import utils.*
import java.time.Duration

class ScreensTest : AppTest() {
    /**
     * Both getters are read fresh on each use, so every step sees the latest toast and the current
     * ApiData singleton.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private val store get() = ApiData.getInstance()
    /**
     * True only when every given text is on screen at once.
     */
    private fun has(home: android.app.Activity, vararg text: String) = texts(home.root).containsAll(text.toList())

    private fun login(root: View, password: String) {
        type(root, "Email", "ann@example.com")
        type(root, "Password", password)
        click(root, "Log in")
    }

    private fun openProduct(home: HomeActivity, product: String) {
        waitUntil { has(home, product) }
        click(home.root, product)
        // Waiting for Add to cart confirms that the detail page has loaded before the caller taps
        // on it.
        waitUntil { has(home, "Add to cart") }
    }

    private fun shopWithCart(): HomeActivity {
        // Two lines, 4.50 × 2 and 1.20 × 1, give a 10.20 subtotal; the badge reads Cart (2)
        // because it counts lines, not the three units.
        store.setCartProducts(context, listOf(ProductModel(1, "Notebook A5", "4.50", 2), ProductModel(2, "Gel pen", "1.20", 1)))
        return (launch("token-ann") as HomeActivity).also { click(it.root, "Cart (2)") }
    }

    private fun show(title: String, texts: List<String>) = texts.also { println("== $title\n" + it.joinToString("\n")) }

    /** The start (see README): prints what each screen shows. */
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advancing the main looper by 50 ms lets the first screen draw before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(listOf("Downloading store data…"), show("Download screen", texts(main.root)))
        val auth = follow(main)
        assertTrue(auth is AuthActivity && show("Login screen", texts(auth.root)).contains("Continue as guest"))
        click(auth.root, "Continue as guest")
        val home = follow(auth)
        waitUntil { texts(home.root).contains("Notebook A5  $4.50") }
        assertTrue(home is HomeActivity && show("Home screen", texts(home.root)).contains("More"))
    }

    @Test
    fun loginGateRefusesWrongPasswordLetsGuestsInAndReturnsAfterLogin() {
        val auth = launch()
        login(auth.root, "wrong")
        // A refused login stores no token, so isLoggedIn stays false.
        waitUntil { toast == "Wrong email or password" }
        assertFalse(PriceFormatter.isLoggedIn(auth))
        click(auth.root, "Continue as guest")
        val home = follow(auth) as HomeActivity
        assertTrue(AppState.isGuestMode)
        // The flag lives in a global object, so it is reset by hand here; checkout as a guest then
        // shows the login form, and logging in returns to Checkout.
        AppState.isGuestMode = false
        click(home.root, "Cart")
        click(home.root, "Checkout")
        login(home.root, "secret")
        waitUntil { has(home, "Checkout") }
        assertTrue(PriceFormatter.isLoggedIn(home))
    }

    @Test
    fun pushedScreenHidesBottomBarNetworkLineFollowsConnectivityAndBackAsksToExit() {
        val home = launch(guest = true) as HomeActivity
        openProduct(home, "Gel pen  $1.20")
        assertFalse(home.findViewById<View>(R.id.bottom_bar).isShown)
        // currentScreen holds the fully qualified class name of the pushed screen.
        assertEquals("lambdas.ProductDetailsFragment", PriceFormatter.currentScreen)
        click(home.root, "Back")
        assertTrue(home.findViewById<View>(R.id.bottom_bar).isShown)
        val connectivity = shadowOf(home.getSystemService(ConnectivityManager::class.java))
        // The network is lost and then restored: the no-connection line must show while offline
        // and hide once online.
        for (connected in listOf(false, true)) {
            connectivity.networkCallbacks.forEach { if (connected) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1)) }
            idle()
            assertEquals(connected, !home.findViewById<View>(R.id.tv_no_connection).isShown)
        }
        home.addFragment(CartFragment().apply { arguments = bundleOf("fromBottom" to false) }, true)
        idle()
        assertFalse(home.isFinishing)
        // The first back press pops the pushed cart, and the second, at the root, opens the exit
        // sheet; only its Exit choice finishes the activity.
        repeat(2) { home.onBackPressedDispatcher.onBackPressed(); idle() }
        click(sheet(home), "Exit")
        assertTrue(home.isFinishing)
    }

    @Test
    fun couponsChangeDiscountAndTotals() {
        val home = shopWithCart()
        val totals = { texts(home.root).filter { it.startsWith("-$") || it.startsWith("Subtotal") } }
        // Once a coupon is applied the Apply coupon card is hidden, so each later code is entered
        // by tapping the last applied row; NOPE is refused with a toast.
        for ((code, row) in listOf("SAVE5" to "Apply coupon", "SAVE2" to "SAVE5  -5", "NOPE" to "SAVE2  -2.5")) {
            click(home.root, row)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(code)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { toast != null || texts(home.root).any { it.startsWith(code) } }
        }
        assertEquals("Unknown coupon", toast)
        // Discounts of 5 + 2.5 = 7.50 against the 10.20 subtotal leave 2.70.
        assertEquals(listOf("-$7.50", "Subtotal $10.20\nTotal $2.70"), totals())
        // The first Remove drops SAVE5, leaving 2.50 off and a total of 7.70; the second drops
        // SAVE2, and the discount line disappears.
        click(home.root, "Remove")
        assertEquals(listOf("-$2.50", "Subtotal $10.20\nTotal $7.70"), totals())
        click(home.root, "Remove")
        assertEquals(listOf("Subtotal $10.20\nTotal $10.20"), totals())
    }

    @Test
    fun addingToCartUpdatesBothBadgesAndProfileIsStored() {
        val home = launch("token-ann") as HomeActivity
        for (product in listOf("Notebook A5  $4.50", "Gel pen  $1.20")) {
            openProduct(home, product)
            // Two taps per product give each a quantity of 2, while the badge still counts two
            // lines.
            repeat(2) { click(home.root, "Add to cart") }
            click(home.root, "Back")
        }
        assertTrue(has(home, "Cart (2)"))
        assertEquals(listOf(2, 2), store.getCartProducts(home).map { it.quantity })
        // The profile and wishlist written to storage are checked directly.
        assertEquals("Ann", store.getUserProfileData(home)!!.first_name)
        assertEquals("[2,3]", home.getSharedPreferences("api_data", 0).getString("wishlist", null))
    }

    @Test
    fun bookmarksFromListAndDetailsReachStoreDatabaseAndServer() {
        val home = launch("token-ann")
        click(home.root, "Posts")
        waitUntil { has(home, "Bullet journals") }
        // Two taps bookmark the first two posts and the details page bookmarks Bullet journals.
        // Tapping the first Bookmarked label then removes the first post again. The stored list
        // [102, 103] and the database flags 101 → 0, 102 → 1 and 103 → 1 confirm this.
        repeat(2) { click(home.root, "Bookmark") }
        click(home.root, "Bullet journals")
        click(home.root, "Bookmark")
        click(home.root, "Back")
        click(home.root, "Bookmarked")
        assertEquals(listOf("Back to school", "Bookmark", "Fountain pens", "Bookmarked", "Bullet journals", "Bookmarked"), texts(home.root).takeLast(6))
        waitUntil { bookmarkFlags(home) == mapOf("101" to 0, "102" to 1, "103" to 1) }
        assertEquals(listOf(102L, 103L), store.getBookmarkData(home))
    }

    @Test
    fun pagesLoadPastTheFirstPageAndOpen() {
        val home = launch(guest = true)
        click(home.root, "Pages")
        waitUntil { has(home, "FAQ") }
        click(home.root, "Delivery")
        // A custom page shows its title followed by a Bookmark button.
        assertEquals(listOf("Delivery", "Bookmark"), texts(home.root).takeLast(2))
    }

    @Test
    fun settingsSheetsChooseLanguageAndDeleteTheAccount() {
        val home = launch("token-ann") as HomeActivity
        click(home.root, "More")
        click(sheet(home), "Language")
        click(sheet(home), "Deutsch")
        click(sheet(home), "Save")
        click(home.root, "Posts")
        // The language chosen in the sheet must reach the next request as lang=de.
        assertEquals("de", shop.lastRequest!!.requestUrl!!.queryParameter("lang"))
        // An unknown sheet name shows an empty sheet.
        BottomSheetFragment.show(home, "unknown")
        idle()
        assertEquals(emptyList<String>(), texts(sheet(home)))
        click(home.root, "More")
        click(sheet(home), "Delete account")
        click(sheet(home), "Delete")
        // Deleting the account returns to MainActivity with an empty token and no stored profile.
        assertTrue(follow(home) is MainActivity)
        assertEquals("", store.getUserToken(home))
        assertNull(store.getUserProfileData(home))
    }

    @Test
    fun checkoutPlacesTheOrderThenMyOrdersAndProfileShowIt() {
        val home = shopWithCart()
        click(home.root, "Checkout")
        // The shipping country starts as United States.
        assertTrue(has(home, "Shipping details", "Ship to United States"))
        click(home.root, "India")
        assertTrue(has(home, "Ship to India"))
        listOf("Name", "Address").forEach { type(home.root, it, "x") }
        for (step in listOf("Continue", "Express  $9.00", "Continue to payment", "Card", "Place order")) click(home.root, step)
        // The 19.20 order total is the 10.20 subtotal plus 9.00 for Express shipping.
        waitUntil { has(home, "Order #1001 placed, total $19.20", "Cart") }
        click(home.root, "More")
        click(sheet(home), "My orders")
        waitUntil { has(home, "Order #1001  processing  $19.20") }
        click(home.root, "More")
        click(sheet(home), "Edit profile")
        assertTrue(has(home, "First name: Ann", "Email: ann@example.com"))
    }

    @Test
    fun reviewsAreSentAndListed() {
        val home = launch("token-ann") as HomeActivity
        openProduct(home, "Gel pen  $1.20")
        click(home.root, "Write a review")
        for (review in listOf("Smooth", "Dries fast")) {
            type(home.root, "Your review", review)
            click(home.root, "4★")
            click(home.root, "Submit")
        }
        // Both reviews, four stars each, must appear last and in the order they were sent.
        waitUntil { texts(home.root).takeLast(2) == listOf("Ann: ★★★★ Smooth", "Ann: ★★★★ Dries fast") }
    }
}
