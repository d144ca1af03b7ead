package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import sdm.ifspsaocarlos.edu.br.jobskills.stubs.ServicosLocais

/** What every test shares: fresh stand-ins, the loopback services, and ways to wait and look. */
@RunWith(RobolectricTestRunner::class)
abstract class TesteBase {

    @Before
    fun prepararStandIns() {
        FirebaseDatabase.reset()
        FirebaseAuth.reset()
        ServicosLocais.iniciar()
    }

    /** Runs the main looper until it and the background work that posts to it stay quiet. */
    fun esperar() {
        val looper = shadowOf(Looper.getMainLooper())
        val fim = System.currentTimeMillis() + 10000
        var calmo = 0
        while (calmo < 15 && System.currentTimeMillis() < fim) {
            if (looper.isIdle) calmo++ else calmo = 0
            looper.idle()
            Thread.sleep(10)
        }
    }

    fun entrarComo(uid: String) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("data.source.prefs.FIREBASE_UID", uid).commit()
    }

    fun <T : Activity> abrir(classe: Class<T>, intent: Intent? = null): T {
        val i = intent ?: Intent(RuntimeEnvironment.getApplication(), classe)
        val tela = Robolectric.buildActivity(classe, i).setup().get()
        esperar()
        return tela
    }

    /** Opens the screen without drawing it, so its list counts only the rows its adapter announced. */
    fun <T : Activity> semDesenhar(classe: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(classe, intent).create().start().resume().get().also { esperar() }

    /** Opens the screen that the given one started last. */
    fun proxima(tela: Activity): Activity {
        val intent = shadowOf(tela).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return abrir(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun clicar(tela: Activity, id: Int) {
        tela.findViewById<View>(id).performClick()
        esperar()
    }

    /** Clicks the button showing exactly this text (most buttons have no id). */
    fun tocarBotao(tela: Activity, texto: String) {
        val achados = ArrayList<View>()
        tela.window.decorView.findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT)
        achados.first { it is Button && it.text.toString() == texto }.performClick()
        esperar()
    }

    fun escrever(tela: Activity, id: Int, texto: String) {
        tela.findViewById<TextView>(id).setText(texto)
    }

    /** Text of the last message shown through AppFlow's dialog. */
    fun mensagem(): String? = ShadowAlertDialog.getLatestAlertDialog()
            ?.let { shadowOf(it).message?.toString() }

    fun ultimoDialogo(): android.support.v7.app.AlertDialog =
            ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog

    fun banco() = FirebaseDatabase.getInstance().reference

    fun lerBanco(caminho: String): Any? {
        var valor: Any? = null
        banco().child(caminho).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { valor = snapshot.value }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        esperar()
        return valor
    }
}
