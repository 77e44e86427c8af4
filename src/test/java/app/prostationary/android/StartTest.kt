package app.prostationary.android

import android.os.Looper
import app.prostationary.android.ui.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** `run` is the start (`mvn -q test -Dtest=StartTest#run`): the app against the shop stand-in, printing what each screen shows. */
class StartTest : AppTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun show(title: String, texts: List<String>) = texts.also { println("== $title\n" + it.joinToString("\n")) }

    @Test
    fun run() {
        val main = start()
        assertEquals(listOf("Downloading store data…"), show("Download screen", texts(main.root)))
        val auth = follow(main)
        assertTrue(auth is AuthActivity && show("Login screen", texts(auth.root)).contains("Continue as guest"))
        click(auth.root, "Continue as guest")
        val home = follow(auth)
        waitUntil { texts(home.root).contains("Notebook A5  $4.50") }
        assertTrue(home is HomeActivity && show("Home screen", texts(home.root)).contains("More"))
    }

    @Test
    fun downloadFailureIsShown() {
        shop.stop()
        val main = start()
        waitUntil { texts(main.root) == listOf("Download failed") }
    }
}
