/*
 * MainActivity shows a download screen while it fetches default data, caches the data in ApiData,
 * then hands off to HomeActivity or AuthActivity. HomeActivity keeps one fragment per bottom tab
 * and hides or shows them. It pushes further screens onto the back stack above the current one.
 * Fragments call back into it to change tabs, the title bar and the cart badge. AuthActivity hosts
 * the login flow in a bare container.
 */
package app.prostationary.android.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.compose.foundation.layout.Column
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.*
import androidx.lifecycle.ViewModelProvider
import app.prostationary.android.R
import app.prostationary.android.network.*
import base.*
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.utils.NetworkViewModel
import lambdas.*
import repository.DefaultErrorRepository
import t.SwitchingFunction2
import utils.*
import viewmodel.DefaultErrorViewModel

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The download view is added before the request starts, so it covers the wait.
        findViewById<FrameLayout>(R.id.main_layout_holder).addView(createDownloadComposeView())
        val repository = DefaultErrorRepository(RemoteDataSource().buildApi(ApiInterface::class.java))
        val viewModel = ViewModelProvider(this, ViewModelFactory(repository, application))[DefaultErrorViewModel::class.java]
        // Only a success advances; a failure leaves the activity on the download screen.
        viewModel.loadDefaultData(ApiData.getInstance().getUserToken(this)).observe(this) { result ->
            if (result is Resource.Success) {
                ApiData.getInstance().setDefaultData(this, result.value)
                // Guest mode counts as logged in, so a guest skips the login screen.
                val loggedIn = PriceFormatter.isLoggedIn(this) || AppState.isGuestMode
                startActivity(Intent(this, if (loggedIn) HomeActivity::class.java else AuthActivity::class.java))
                // finish removes this activity, so Back from the next screen does not return to
                // the download screen.
                finish()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun createDownloadComposeView() =
        ComposeView(this).apply { setContent(SwitchingFunction2(this@MainActivity, 0) as @Composable () -> Unit) }

    companion object {
        /**
         * Renders either the failure text or the progress row, depending on failed; composer and
         * changed pass through runComposable.
         */
        fun downloadContent(activity: MainActivity, failed: Boolean, composer: Composer, changed: Int) =
            runComposable(composer, changed) {
                Column {
                    if (failed) Text("Download failed") else {
                        Text("Downloading store data…")
                        CircularProgressIndicator()
                    }
                }
            }
    }
}

class HomeActivity : FragmentActivity() {
    /**
     * Insertion order sets the button order in the bottom bar. selectTab and refreshCartCount find
     * a tab's button by its index here. "More" is appended after these four and opens the settings
     * sheet instead of a tab.
     */
    private val tabs = linkedMapOf<String, () -> Fragment>(
        "Products" to ::ProductListFragment, "Pages" to ::CustomPageListFragment,
        "Posts" to ::PostComposeFragment, "Cart" to ::CartFragment
    )
    /**
     * A tab's fragment is created on first selection and kept afterwards, so the tab keeps its
     * state when the user switches away.
     */
    private val tabFragments = HashMap<String, Fragment>()
    private lateinit var titleBar: AMSTitleBar
    private lateinit var bottomBar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        titleBar = findViewById(R.id.title_bar)
        bottomBar = findViewById(R.id.bottom_bar)
        (tabs.keys + "More").forEach { name ->
            Button(this).apply {
                text = name
                setOnClickListener {
                    if (name == "More") BottomSheetFragment.show(this@HomeActivity, "settings")
                    else {
                        // Clearing the whole back stack first means a tab tap always lands on that
                        // tab's root screen.
                        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        selectTab(name)
                    }
                }
                bottomBar.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        val networkViewModel = ViewModelProvider(this)[NetworkViewModel::class.java]
        // Connectivity from NetworkManager is copied into the shared NetworkViewModel while this
        // activity is started.
        NetworkManager(this).observe(this) { networkViewModel.networkConnection.value = it }
        // After every push or pop, the newly visible fragment is told it is showing again. The
        // title bar left button is reset once the stack is empty.
        supportFragmentManager.addOnBackStackChangedListener {
            topFragment()?.onVisibleAgain()
            updateNavigationState()
        }
        selectTab(tabs.keys.first())
        refreshCartCount()
    }

    /**
     * The visible screen is the last attached BaseFragment that is not hidden, which matches how
     * tabs and pushed screens are hidden.
     */
    private fun topFragment() = supportFragmentManager.fragments.lastOrNull { it is BaseFragment<*, *, *> && !it.isHidden } as BaseFragment<*, *, *>?

    private fun selectTab(name: String) {
        // Null means the tab has never been shown, so its fragment must be added rather than
        // shown.
        val existing = tabFragments[name]
        val fragment = existing ?: tabs.getValue(name)().also { tabFragments[name] = it }
        // commitNow applies the change synchronously, so the selection and visibility steps below
        // see the new fragment in place.
        supportFragmentManager.beginTransaction().apply {
            tabFragments.values.filter { it !== fragment && it.isAdded }.forEach { hide(it) }
            if (existing == null) add(R.id.home_container, fragment) else show(fragment)
        }.commitNow()
        // Highlights the button whose index matches the tab; "More" sits after the tabs and is
        // never highlighted. Only a reused fragment gets onFragmentVisible, because a newly added
        // one goes through its own creation.
        tabs.keys.forEachIndexed { i, key -> bottomBar.getChildAt(i).isSelected = key == name }
        (existing as? BaseFragment<*, *, *>)?.onFragmentVisible()
    }

    /**
     * Lets a fragment switch to the tab that owns it; a fragment that is not a tab root does
     * nothing.
     */
    fun updateSelectedTab(fragment: Fragment) {
        tabFragments.entries.firstOrNull { it.value === fragment }?.let { selectTab(it.key) }
    }

    /**
     * When stacking, the current screen is hidden and the transaction is recorded, so popping
     * shows that screen again. Without stacking, the fragment is simply added on top.
     */
    fun addFragment(fragment: Fragment, addToBackStack: Boolean) = supportFragmentManager.beginTransaction().apply {
        if (addToBackStack) {
            topFragment()?.let { hide(it) }
            addToBackStack(null)
        }
        add(R.id.home_container, fragment)
    }.commit()

    fun setBottomBarVisibility(visibility: Int) { bottomBar.visibility = visibility }

    /**
     * Every left-button press goes through the back dispatcher, so it behaves like the system
     * Back.
     */
    fun setTitleBarLeftButton(leftButton: AMSTitleBar.LeftButtonType, fragment: Fragment) =
        titleBar.setLeftButton(leftButton) { onBackPressedDispatcher.onBackPressed() }

    fun updateNavigationState() {
        if (supportFragmentManager.backStackEntryCount == 0) titleBar.setLeftButton(AMSTitleBar.LeftButtonType.NONE) {}
    }

    /**
     * Reruns the top screen's first-show logic and the badge, for example after the language
     * changes.
     */
    fun refreshScreen() {
        topFragment()?.onShowFirst()
        refreshCartCount()
    }

    fun refreshCartCount() {
        // Example: two products in the cart give "Cart (2)"; an empty cart gives plain "Cart".
        val count = ApiData.getInstance().getCartProducts(this).size
        (bottomBar.getChildAt(tabs.keys.indexOf("Cart")) as Button).text = if (count > 0) "Cart ($count)" else "Cart"
    }

    fun onNetworkConnectionChanged(connected: Boolean) {
        findViewById<View>(R.id.tv_no_connection).visibility = if (connected) View.GONE else View.VISIBLE
    }

    fun exitApp() = finishAffinity()
}

class AuthActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the login fragment itself, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) addFragment(LoginFragment(), false)
    }

    /**
     * Uses the activity_main container shared with MainActivity. By default a back stack entry is
     * recorded, so Back returns to the previous screen.
     */
    fun addFragment(fragment: Fragment, addToBackStack: Boolean = true) = supportFragmentManager.beginTransaction()
        .add(R.id.main_layout_holder, fragment).apply { if (addToBackStack) addToBackStack(null) }.commit()
}
