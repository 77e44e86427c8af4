package app.prostationary.android

import android.os.Looper
import app.prostationary.android.ui.activities.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start, `mvn -q test -Dtest=RunApp`: the app against the shop stand-in, printing what each screen shows. */
class RunApp : AppTest() {
    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        println("== Download screen\n" + texts(main.root).joinToString("\n"))
        val auth = follow(main)
        println("== Login screen\n" + texts(auth.root).joinToString("\n"))
        click(auth.root, "Continue as guest")
        val home = follow(auth)
        waitUntil { texts(home.root).any { it.startsWith("Notebook") } }
        println("== Home screen\n" + texts(home.root).joinToString("\n"))
    }
}
