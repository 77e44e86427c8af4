/*
 * Provides the base for screens hosted by HomeActivity, MainActivity or AuthActivity: onCreate
 * sets up the back callback, database and network manager, then onCreateView inflates the subclass
 * binding and builds the ViewModel from createRepository and provideApplication. A
 * BackPressCallback stays registered with the activity's dispatcher while the screen is resumed
 * and visible, and is removed on pause, hide and destroy. Under HomeActivity, onViewCreated
 * forwards connectivity changes to the activity and, one message later, runs handleNavigationArgs,
 * which either exits the app or asks the activity to select this screen's tab. Shared helpers
 * cover login checks, title-bar buttons and showing another fragment in whichever activity hosts
 * it.
 */
package base

import lambdas.BottomNavTab
import lambdas.CartFragment
import lambdas.LoginFragment
import utils.AppState
import utils.PriceFormatter

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import app.prostationary.android.base.AppDatabase
import app.prostationary.android.network.API
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.NetworkManager
import app.prostationary.android.network.RemoteDataSource
import app.prostationary.android.ui.activities.AuthActivity
import app.prostationary.android.ui.activities.HomeActivity
import app.prostationary.android.ui.activities.MainActivity

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.utils.NetworkViewModel
import com.appmysite.baselibrary.viewFragment.OnSubFragmentVisibleListener

import io.sentry.android.core.SentryLogcatAdapter

abstract class BaseFragment<VM : ViewModel, B : ViewBinding, R : Repository> : Fragment(), OnSubFragmentVisibleListener {

    var restored = false

    /**
     * Created in onCreate; being nullable lets the remove calls in onPause, onHiddenChanged and
     * onDestroy do nothing when no callback exists yet.
     */
    var backCallback: BackPressCallback? = null

    /**
     * binding and viewModel are assigned only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: B
    lateinit var viewModel: VM
    lateinit var database: AppDatabase
    lateinit var networkManager: NetworkManager

    val remoteDataSource = RemoteDataSource()

    abstract fun provideApplication(): Application

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun createRepository(): R

    abstract fun getViewModelClass(): Class<VM>

    open fun onShowFirst() {
        // Override in subclasses if needed
    }

    override fun onVisibleAgain() {
        Log.d(this::class.java.name, "Visible-------------------------------")

        // BottomNavTab screens hide the activity's bottom bar; every other screen shows it.
        when {
            this is BottomNavTab -> {
                (requireActivity() as? HomeActivity)?.setBottomBarVisibility(View.GONE)
            }
            else -> {
                (requireActivity() as? HomeActivity)?.setBottomBarVisibility(View.VISIBLE)
            }
        }


        // A CartFragment under HomeActivity triggers refreshScreen every time it becomes visible
        // again, not only the first time.
        if ((this is CartFragment) && requireActivity() is HomeActivity) {
            (requireActivity() as HomeActivity).refreshScreen()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        notifyAttached(context)
    }

    /**
     * Does nothing unless the fragment is added and the given context is a HomeActivity, so other
     * hosts never get updateNavigationState.
     */
    fun notifyAttached(context: Context?) {
        if (isAdded) {
            if (context is HomeActivity) {
                context.updateNavigationState()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backCallback = BackPressCallback(this)

        // Registering with this fragment as LifecycleOwner keeps the callback active only while
        // the fragment is at least STARTED, and the dispatcher drops it when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback!!)

        database = AppDatabase.getInstance(requireContext())
        networkManager = NetworkManager(requireContext())
    }

    /**
     * Marked final so subclasses cannot skip the binding and ViewModel setup; they customise it
     * only through the four abstract hooks.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(inflater, container)

        val factory = ViewModelFactory(createRepository(), provideApplication())

        // The provider is scoped to this fragment, so a recreated view gets the existing ViewModel
        // and the factory is used only when none exists yet, although createRepository still runs
        // on every call.
        viewModel = ViewModelProvider(this, factory)[getViewModelClass()]

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> VIEW CREATED")

        if (isAdded) {
            if (requireActivity() is HomeActivity) {
                // Taken from the activity scope, so every fragment observes the same
                // NetworkViewModel instance.
                val networkViewModel =
                    ViewModelProvider(requireActivity()).get(NetworkViewModel::class.java)
                // Bound to viewLifecycleOwner, so the observer is dropped with the view, and each
                // new view adds exactly one observer.
                networkViewModel?.networkConnection?.observe(viewLifecycleOwner) { isConnected ->
                    when (isConnected) {
                        true -> (requireActivity() as HomeActivity).onNetworkConnectionChanged(
                            true
                        )

                        false -> (requireActivity() as HomeActivity).onNetworkConnectionChanged(
                            false
                        )
                    }
                }

                // Posting defers the work until after onViewCreated returns, so a subclass's own
                // onViewCreated code runs before handleNavigationArgs.
                view.post {

                    handleNavigationArgs()

                    if ((this is CartFragment) && requireActivity() is HomeActivity) {
                        onShowFirst()
                    }
                }
            }
        }
    }

    /** Registers the back callback when shown and removes it when hidden */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // The dispatcher calls the most recently added enabled callback first, so re-adding on
        // show puts this screen's handler ahead of the others.
        if (!hidden) {
            backCallback?.let { requireActivity().onBackPressedDispatcher.addCallback(this, it) }
        } else {
            backCallback?.remove()
        }
    }

    override fun onResume() {
        super.onResume()
        // Holds this screen's class name only between resume and pause; onPause clears it.
        PriceFormatter.currentScreen = this::class.java.name
        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> RESUMED")

        // Hidden fragments that are still resumed skip registration, so only the visible screen
        // handles back.
        if (isAdded && !isHidden) {
            backCallback?.let { requireActivity().onBackPressedDispatcher.addCallback(this, it) }
        }
    }

    final override fun onDestroy() {
        super.onDestroy()

        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> DESTROYED")

        backCallback?.remove()
    }

    override fun onDetach() {
        super.onDetach()

        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> DETACHED")
    }

    override fun onPause() {
        super.onPause()
        PriceFormatter.currentScreen = ""
        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> PAUSED")
        // Removed here and re-added in onResume, so a paused screen never handles back presses.
        backCallback?.remove()
    }

    override fun onStart() {
        super.onStart()
        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> STARTED")
    }

    override fun onStop() {
        super.onStop()
        SentryLogcatAdapter.e("BaseFragment", "${this::class.java.name} -> STOPPED")
    }

    /**
     * Trace: with arguments {fromBottom=true} under HomeActivity, exitApp runs; with
     * {fromBottom=false} or with no arguments, openHomeTab runs. Any exception is printed and also
     * skips onNavigationDone.
     */
    open fun handleNavigationArgs() {
        val args = arguments
        try {
            if (args != null && args.containsKey("fromBottom")) {
                val fromBottom = args.getBoolean("fromBottom")

                // When fromBottom is present but the fragment is not added, neither branch runs,
                // yet onNavigationDone is still called.
                if (isAdded) {
                    if (fromBottom) {
                        try {
                            if (requireActivity() is HomeActivity) {
                                (requireActivity() as HomeActivity).exitApp()
                            } else {
                                (requireActivity() as MainActivity).finishAffinity()
                            }
                        } catch (e: Exception) {
                            (requireActivity() as MainActivity).finishAffinity()
                        }
                    } else {
                        openHomeTab()
                    }
                }
            } else {
                openHomeTab()
            }

            onNavigationDone()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Override in subclasses if needed
     */
    open fun onFragmentVisible() {}

    /**
     * Called after the navigation arguments have been handled
     */
    open fun onNavigationDone() {}

    /**
     * Has no effect unless the fragment is added and hosted by HomeActivity.
     */
    fun openHomeTab() {
        if (isAdded) {
            if (requireActivity() is HomeActivity) {
                (requireActivity() as HomeActivity).updateSelectedTab(this)
            }
        }
    }

    /**
     * Checks the passed context rather than requireActivity, so only a HomeActivity context is
     * refreshed.
     */
    fun refreshHome(context: Context?) {
        if (isAdded) {
            if (context is HomeActivity) {
                context.refreshScreen()
            }
        }
    }

    /**
     * Checks if the user is logged in before performing an action
     * @param context The context to use for checking login status
     * @param fragment The current fragment instance for setting the last used fragment
     * @return true if the user is logged in, false otherwise
     */
    fun ensureLoggedIn(context: Context?, fragment: BaseFragment<*, *, *>): Boolean {
        // Records the fragment on every call, whether or not the user is logged in.
        ApiData.getInstance().setLastUsedFragment(fragment)

        if (!PriceFormatter.isLoggedIn(context)) {
            // LoginFragment is pushed only under HomeActivity, outside guest mode and when
            // APPETIZE_BUILD is false; otherwise the method just returns false.
            if (requireActivity() is HomeActivity && !AppState.isGuestMode && !API.APPETIZE_BUILD) {
                (requireActivity() as HomeActivity).addFragment(
                    LoginFragment(), true
                )
                (requireActivity() as HomeActivity).updateNavigationState()
            }
            return false
        }
        return true
    }

    /**
     * Checks if the user is logged in or is a guest
     * @param context The context to use for checking login status
     * @param fragment The current fragment instance for setting the last used fragment
     * @return true if the user is logged in or is a guest, false otherwise
     */
    fun isLoggedInOrGuest(context: Context?, fragment: BaseFragment<*, *, *>): Boolean {
        // Trace: in guest mode with no login, ensureLoggedIn returns false without pushing
        // LoginFragment, and then isGuestMode makes the result true.
        return ensureLoggedIn(context, fragment) || AppState.isGuestMode
    }

    fun setLeftButton(leftButton: AMSTitleBar.LeftButtonType, fragment: Fragment) {
        try {
            if (isAdded) {
                // Under any other host this cast throws ClassCastException, which the catch below
                // prints, so the call has no effect.
                val homeActivity = requireActivity() as HomeActivity
                homeActivity.setTitleBarLeftButton(leftButton, fragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showFragment(fragment: Fragment) {
        try {
            if (isAdded) {
                // Hosts other than these three activities are ignored and nothing is shown.
                when (requireActivity()) {

                    is HomeActivity -> {
                        (requireActivity() as HomeActivity).addFragment(fragment, true)
                    }

                    is MainActivity -> {
                        val fragmentManager =
                            (requireActivity() as MainActivity).supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()

                        //Add the fragment to the activity, pushing this transaction
                        //on to the back stack.
                        fragmentTransaction.add(app.prostationary.android.R.id.main_layout_holder, fragment)
                        // Adding to the back stack lets back pop the new fragment off
                        // main_layout_holder.
                        fragmentTransaction.addToBackStack(null)

                        //Commit the transaction
                        if (!fragmentManager.isStateSaved) {
                            // Skipping the commit once state is saved avoids an
                            // IllegalStateException, but the fragment is then not shown at all.
                            fragmentTransaction.commit()
                        }

                    }

                    is AuthActivity -> {
                        (requireActivity() as AuthActivity).addFragment(fragment)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
