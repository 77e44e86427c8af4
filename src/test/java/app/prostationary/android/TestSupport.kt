/*
 * Shared Robolectric test support: each AppTest starts a fresh in-memory ShopServer, points the
 * app's API at it, launches MainActivity and moves on to the activity it starts. The top-level
 * helpers drive the main looper in virtual time and read or act on both classic Views and Compose
 * semantics nodes found under a root view. Every helper that changes the UI calls idle afterwards,
 * so recompositions and posted work finish before the next check.
 */
package app.prostationary.android

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.compose.ui.platform.*
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import app.prostationary.android.base.AppDatabase
import app.prostationary.android.network.*
import app.prostationary.android.ui.activities.MainActivity
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import lambdas.BottomSheetFragment
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import shop.ShopServer
import utils.AppState

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var shop: ShopServer
    val context get() = RuntimeEnvironment.getApplication()
    val api get() = RemoteDataSource().buildApi(ApiInterface::class.java)

    @Before
    fun startServer() {
        // A paused Choreographer runs frame callbacks only when the main looper's clock is
        // advanced, which waitUntil and idle do.
        ShadowChoreographer.setPaused(true)
        // Compose keeps the Choreographer of the first test; Robolectric makes a new one for each.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        // Points the shared dispatcher at this test's Choreographer and sets
        // scheduledFrameDispatch back to false.
        mapOf("choreographer" to Choreographer.getInstance(), "scheduledFrameDispatch" to false).forEach { (name, value) ->
            dispatcher.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(dispatcher, value)
        }
        shop = ShopServer()
        API.BASE_URL = shop.start()
        AppState.isGuestMode = false
    }
    @After fun stopServer() = shop.stop()

    /**
     * A null token stores no user token. MainActivity must start another activity within ten
     * seconds, or waitUntil fails with "timed out".
     */
    fun launch(token: String? = null, guest: Boolean = false): Activity {
        ApiData.getInstance().setUserToken(context, token)
        AppState.isGuestMode = guest
        return follow(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }
}

/**
 * Polls until cond holds, returning at once if it already holds. Each round advances the main
 * looper 20 ms of virtual time and sleeps 5 ms of real time, so work on other threads can
 * progress. The ten-second deadline is wall-clock time.
 */
fun waitUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/**
 * Advances the main looper 100 ms of virtual time in five 20 ms steps.
 */
fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

/**
 * The started intent must name an explicit component. The new activity is built with that intent,
 * so its extras reach it. The old activity stays as it is.
 */
fun follow(activity: Activity): Activity {
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    val intent = shadowOf(activity).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { idle() }
}

val Activity.root: View get() = window.decorView

/**
 * Maps each bookmark post_id to its flag. If a post_id occurs twice, the row read last wins.
 */
fun bookmarkFlags(context: Context) = AppDatabase.getInstance(context).readableDatabase
    .rawQuery("SELECT post_id, flag FROM bookmark", null).use { c -> buildMap { while (c.moveToNext()) put(c.getString(0), c.getInt(1)) } }

/**
 * Takes the most recently added bottom sheet. It throws if there is none or if its view does not
 * exist yet.
 */
fun sheet(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().last().requireView()

/**
 * Depth-first, parent before children. Any view that is not shown is dropped along with its whole
 * subtree.
 */
fun views(view: View): List<View> = if (!view.isShown) emptyList()
else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

/**
 * Uses the unmerged tree, so each Text node stays a separate node.
 */
private fun nodes(root: View) = views(root).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.tree() }

private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ")

fun texts(root: View) = (views(root).filterIsInstance<TextView>().map { it.text.toString() } + nodes(root).map { it.text() }).filter { it.isNotBlank() }

/**
 * Starts at the first node whose text matches exactly and walks up through its parents to the
 * nearest one that has the action. It throws if no node matches.
 */
private fun <T : Function<Boolean>> act(root: View, text: String, action: SemanticsPropertyKey<AccessibilityAction<T>>) =
    generateSequence(nodes(root).first { it.text() == text }) { it.parent }.first { it.config.getOrNull(action) != null }.config[action].action!!

fun click(root: View, text: String) {
    // performClick never returns null, so the Compose fallback runs only when no shown TextView
    // has exactly this text.
    views(root).firstOrNull { it is TextView && it.text.toString() == text }?.performClick() ?: act(root, text, SemanticsActions.OnClick)()
    idle()
}

fun type(root: View, label: String, value: String) {
    act(root, label, SemanticsActions.SetText)(AnnotatedString(value))
    idle()
}
