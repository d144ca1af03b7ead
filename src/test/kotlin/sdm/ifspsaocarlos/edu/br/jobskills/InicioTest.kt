/*
 * Checks both splash outcomes and its timing. Nothing has started at 2.9 s, and by 3 s the next
 * activity has started, chosen by whether a uid was signed in.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sdm.ifspsaocarlos.edu.br.jobskills.view.LoginActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.SplashActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.MenuActivity
import java.time.Duration

/** The splash leads to the login, or to the menu when a uid is stored. */
class InicioTest : TesteBase() {

    private fun destinoDoSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Checking the peek at 2900 ms and taking the intent at 3000 ms pins the delay inside that
        // 100 ms window.
        looper.idleFor(Duration.ofMillis(2900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(100))
        // nextStartedActivity consumes the intent. A null component yields null, which then fails
        // the equality checks.
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun semUidVaiParaLogin() {
        assertEquals(LoginActivity::class.java.name, destinoDoSplash())
    }

    @Test
    fun comUidVaiParaMenu() {
        entrarComo("uid-1")
        assertEquals(MenuActivity::class.java.name, destinoDoSplash())
    }
}
