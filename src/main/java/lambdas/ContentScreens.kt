/*
 * LoginFragment stores a token or enters guest mode, then moves on to the home screen. The
 * bookmark, post and page screens read saved bookmark ids from ApiData and sync changes through
 * their view models. BottomSheetFragment renders one named sheet and switches between sheets by
 * dismissing itself and showing a new instance. Several callbacks are SwitchingFunction2 objects
 * built from an object and an int, then cast to the function type the receiver expects.
 */
package lambdas

import android.content.Intent
import android.os.Bundle
import android.view.*
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.core.os.bundleOf
import androidx.fragment.app.*
import androidx.lifecycle.ViewModelProvider
import app.prostationary.android.databinding.*
import app.prostationary.android.network.*
import app.prostationary.android.network.models.PostModel
import app.prostationary.android.ui.activities.*
import base.*
import repository.*
import t.SwitchingFunction2
import utils.AppState
import viewmodel.*

class LoginFragment : ComposeScreen<LoginViewModel, LoginRepository>(LoginViewModel::class.java, { LoginRepository(api) }) {
    // Form state survives recomposition but lives only as long as this fragment.
    private val email = mutableStateOf("")
    private val password = mutableStateOf("")

    override fun onReady() {
        setContent {
            Column {
                TextField(email.value, { email.value = it }, label = { Text("Email") })
                TextField(password.value, { password.value = it }, label = { Text("Password") }, visualTransformation = PasswordVisualTransformation())
                Button({ logIn() }) { Text("Log in") }
                // Guest mode is set before leaving, so MainActivity's later routing treats the
                // guest as logged in.
                Button({ AppState.isGuestMode = true; leave() }) { Text("Continue as guest") }
            }
        }
    }

    // The email is trimmed, while the password is sent as typed. The token is saved before leaving
    // so the next screen sends it.
    private fun logIn() = observe(viewModel.login(email.value.trim(), password.value)) {
        ApiData.getInstance().setUserToken(requireContext(), it.token)
        leave()
    }

    private fun leave() {
        val activity = requireActivity()
        // Inside HomeActivity the login screen was pushed over another one, so it pops itself and
        // reruns the first-show logic of the last used fragment. From AuthActivity it starts the
        // home screen and finishes.
        if (activity is HomeActivity) {
            parentFragmentManager.popBackStack()
            (ApiData.getInstance().getLastUsedFragment() as? BaseFragment<*, *, *>)?.onShowFirst()
        } else {
            startActivity(Intent(activity, HomeActivity::class.java))
            activity.finish()
        }
    }
}

class BookmarkFragment : ComposeScreen<CustomPageState, DetailsRepository>(CustomPageState::class.java, { DetailsRepository(api, database) }) {
    override fun onReady() {
        val args = requireArguments()
        val postId = args.getLong("post_id")
        // Saved ids are copied into the view model before the state below reads them.
        viewModel.bookmarkIds = ApiData.getInstance().getBookmarkData(requireContext())
        // Initial button state: whether this post is among the saved bookmarks.
        val bookmarked = mutableStateOf(postId in viewModel.bookmarkIds)
        // The toggle is SwitchingFunction2 built with this fragment and 5.
        val toggle = SwitchingFunction2(this, 5)
        setContent {
            Column {
                Text(args.getString("title").orEmpty())
                Button({
                    // The local state flips first so the label changes at once. The new value then
                    // goes to the toggle with the id as a string.
                    bookmarked.value = !bookmarked.value
                    toggle(postId.toString(), bookmarked.value)
                }) { Text(if (bookmarked.value) "Remove bookmark" else "Bookmark") }
            }
        }
    }

    fun onBookmarkClicked(postId: String, isBookmarked: Boolean, source: BookmarkSource) {
        // Syncs only when isLoggedInOrGuest allows it; the result is observed with an empty
        // handler.
        if (isLoggedInOrGuest(context, this)) observe(viewModel.syncBookmark(token, postId, isBookmarked)) {}
    }

    companion object {
        /**
         * Post id and title travel in the arguments that onReady reads.
         */
        fun newInstance(postId: Long, title: String) = BookmarkFragment().apply { arguments = bundleOf("post_id" to postId, "title" to title) }
    }
}

class PostComposeFragment : Screen<PostComposeState, FragmentPostComposeListBinding, PostListRepository>(
    PostComposeState::class.java, FragmentPostComposeListBinding.Companion::inflate, { PostListRepository(api, database) }
) {
    @Suppress("UNCHECKED_CAST")
    override fun onReady() {
        viewModel.bookmarkIds = ApiData.getInstance().getBookmarkData(requireContext())
        // The list view gets the saved ids before any posts arrive.
        binding.postView.refreshAdapterData(viewModel.bookmarkIds)
        // The toggle callback is SwitchingFunction2 built with this fragment and 9, cast to a
        // (String, Boolean) handler.
        binding.postView.onBookmarkToggle = SwitchingFunction2(this, 9) as (String, Boolean) -> Unit
        // Posts go to the view as pairs of id string and title.
        observe(viewModel.loadPosts(token)) { posts ->
            binding.postView.posts = posts.map { it.id.toString() to it.title }
            // A tap looks up the post whose id string matches and opens its bookmark screen; first
            // throws if no post has that id.
            binding.postView.onPostClick = { id ->
                posts.first { it.id.toString() == id }.let { showFragment(BookmarkFragment.newInstance(it.id, it.title)) }
            }
        }
    }

    fun onBookmarkClicked(postId: String, isBookmarked: Boolean, source: BookmarkSource) {
        if (isLoggedInOrGuest(context, this)) observe(viewModel.syncBookmark(token, postId, isBookmarked)) {}
    }
}

class CustomPageListFragment : Screen<CustomPageViewModel, FragmentCustomPageListBinding, CustomPageRepository>(
    CustomPageViewModel::class.java, FragmentCustomPageListBinding.Companion::inflate, { CustomPageRepository(api) }
) {
    @Suppress("UNCHECKED_CAST")
    override fun onReady() {
        // Item selection is SwitchingFunction2 built with a CustomPageAdapter for this fragment
        // and 1.
        binding.amsPageListView.onItemSelected = SwitchingFunction2(CustomPageAdapter(this), 1) as (String, Int) -> Unit
        (binding.root as ViewGroup).addView(ComposeView(requireContext()).apply {
            // Appends a ComposeView to the FrameLayout root, so it draws above the list; its
            // content is SwitchingFunction2 built with this fragment and 4.
            setContent(SwitchingFunction2(this@CustomPageListFragment, 4) as @Composable () -> Unit)
        })
    }
}

class CustomPageAdapter(private val fragment: CustomPageListFragment) {
    fun selectItem(position: Int, item: String) {
        // The item at position must be a PostModel or the cast throws. Its id, together with the
        // item text as title, opens the bookmark screen.
        val page = fragment.binding.amsPageListView.itemAt(position) as PostModel
        fragment.showFragment(BookmarkFragment.newInstance(page.id, item))
    }
}

class BottomSheetFragment : DialogFragment() {
    /**
     * Casts on every access, so it throws unless the host is HomeActivity.
     */
    private val home get() = requireActivity() as HomeActivity

    /**
     * The content is SwitchingFunction2 built with this sheet and 2.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply { setContent(SwitchingFunction2(this@BottomSheetFragment, 2) as @Composable () -> Unit) }

    private fun open(screen: String) {
        // Dismisses this sheet, then shows a new sheet for screen in the same activity.
        dismiss()
        show(home, screen)
    }

    private fun deleteAccount() {
        // Builds its own repository and view model. Only a success logs the user out; a failure
        // leaves the sheet open.
        val repository = SettingsRepository(RemoteDataSource().buildApi(ApiInterface::class.java))
        val settings = ViewModelProvider(this, ViewModelFactory(repository, null))[SettingsViewModel::class.java]
        settings.deleteAccount(ApiData.getInstance().getUserToken(requireContext())).observe(this) { if (it is Resource.Success) logout() }
    }

    private fun logout() {
        val context = requireContext()
        // Null values remove the token and the profile from preferences.
        ApiData.getInstance().setUserToken(context, null)
        ApiData.getInstance().setUserProfileData(context, null)
        AppState.isGuestMode = false
        // Clearing the task restarts the app at MainActivity, which reloads default data and
        // routes again from the cleared session.
        startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // The home activity is finished explicitly as well.
        home.finish()
    }

    companion object {
        /**
         * The screen name goes both into the arguments and into the fragment tag.
         */
        fun show(activity: FragmentActivity, screen: String) = BottomSheetFragment()
            .apply { arguments = bundleOf("bottom_sheet_screen" to screen) }.show(activity.supportFragmentManager, screen)

        /**
         * Shared confirmation layout; Cancel only dismisses the sheet.
         */
        private fun confirm(fragment: BottomSheetFragment, composer: Composer, changed: Int, question: String, action: String, onConfirm: () -> Unit) =
            runComposable(composer, changed) {
                Column {
                    Text(question)
                    Button(onConfirm) { Text(action) }
                    Button({ fragment.dismiss() }) { Text("Cancel") }
                }
            }

        fun languageSheet(fragment: BottomSheetFragment, composer: Composer, changed: Int) = runComposable(composer, changed) {
            // remember keeps the selection across recompositions, starting from the saved
            // language.
            val chosen = remember { mutableStateOf(ApiData.getInstance().getLanguage()) }
            Column {
                Text("Language")
                OptionList(ApiData.getInstance().getDefaultData(fragment.requireContext())?.languages, chosen)
                Button({
                    // Saves the choice, closes the sheet, then refreshes the visible screen and
                    // the badge so they use the new language.
                    ApiData.getInstance().setLanguage(fragment.requireContext(), chosen.value)
                    fragment.dismiss()
                    fragment.home.refreshScreen()
                }) { Text("Save") }
            }
        }

        fun deleteSheet(fragment: BottomSheetFragment, composer: Composer, changed: Int) =
            confirm(fragment, composer, changed, "Delete your account?", "Delete") { fragment.deleteAccount() }

        fun logoutSheet(fragment: BottomSheetFragment, composer: Composer, changed: Int) =
            confirm(fragment, composer, changed, "Log out?", "Log out") { fragment.logout() }

        fun exitSheet(fragment: BottomSheetFragment, composer: Composer, changed: Int) =
            confirm(fragment, composer, changed, "Exit the app?", "Exit") { fragment.home.exitApp() }

        /**
         * Each entry either opens another sheet by name or dismisses this one and pushes a screen
         * onto the home back stack.
         */
        fun settingsSheet(fragment: BottomSheetFragment, composer: Composer, changed: Int) = runComposable(composer, changed) {
            Column {
                Text("Settings")
                listOf<Pair<String, () -> Unit>>(
                    "Language" to { fragment.open("language") },
                    "Edit profile" to { fragment.dismiss(); fragment.home.addFragment(EditProfileFragmentCompose(), true) },
                    "My orders" to { fragment.dismiss(); fragment.home.addFragment(MyOrdersFragmentHost(), true) },
                    "Log out" to { fragment.open("logout") },
                    "Delete account" to { fragment.open("delete") },
                    "Exit" to { fragment.open("exit") }
                ).forEach { (label, action) -> Text(label, Modifier.clickable(onClick = action)) }
            }
        }
    }
}
