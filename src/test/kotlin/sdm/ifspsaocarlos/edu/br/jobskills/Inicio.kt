/*
 * Prints a text snapshot of the screen the app reaches after the splash delay; nothing is
 * asserted. descrever walks the visible view tree depth first. It collects the activity's class
 * name, its title and each visible text, and shows an empty EditText as its hint in brackets.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sdm.ifspsaocarlos.edu.br.jobskills.view.SplashActivity
import java.time.Duration

/**
 * The app's start: `mvn -q test -Dtest=Inicio` opens SplashActivity with the stand-ins, lets its
 * 3 s pass and prints the screen it reaches.
 */
class Inicio : TesteBase() {

    @Test
    fun iniciar() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper's clock by three seconds, so the delayed splash work runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println(descrever(proxima(splash)))
    }

    companion object {
        fun descrever(tela: Activity): String {
            val linhas = arrayListOf("Tela: ${tela.javaClass.simpleName}", "Título: ${tela.title}")
            textos(tela.window.decorView, linhas)
            return linhas.joinToString("\n")
        }

        private fun textos(view: View, linhas: ArrayList<String>) {
            // Hidden subtrees are skipped entirely, so none of their texts print.
            if (view.visibility != View.VISIBLE) return
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) textos(view.getChildAt(i), linhas)
            } else if (view is TextView) {
                val texto = if (view.text.isNullOrEmpty() && view is EditText) "[${view.hint ?: ""}]" else view.text.toString()
                // Drops blank texts and the "[]" produced by an empty EditText that has no hint.
                if (texto.isNotBlank() && texto != "[]") linhas.add("  $texto")
            }
        }
    }
}
