/*
 * Checks the main menu for each account type and the accessibility settings screen. Menus are
 * built from a Users record seeded per uid. tocar clicks a row by its text and returns the intent
 * the menu started, and that intent is then opened to test submenus. The settings tests change
 * font size and background through PreferencesHelper, and semSair catches the process exit that
 * the background buttons trigger. The tests then check the scheduled relaunch and that screens
 * opened later pick up the colours and text size.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.view.LoginActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ConfigurarAcessibilidadeActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaAdequacoesNecessariasActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaVagasActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.MenuActivity
import java.security.Permission

/** The main menu and the accessibility settings. */
class MenuTest : TesteBase() {

    /**
     * The rows that the non-admin menus end with, after their type-specific rows. The admin menu
     * drops "Quem sou eu?".
     */
    private val comuns = listOf("Configurações", "Quem sou eu?", "Sair do Perfil", "Encerrar")

    /**
     * Seeds a profile of the given type, marked as saved, under a uid derived from the type, so
     * each call uses its own record.
     */
    private fun menuDe(tipo: String): MenuActivity {
        banco().child("Users/u-$tipo").setValue(mapOf("tipoConta" to tipo, "perfilSalvo" to true))
        entrarComo("u-$tipo")
        return abrir(MenuActivity::class.java)
    }

    private fun lista(tela: Activity) = tela.findViewById<ListView>(R.id.listView)

    /**
     * Index i counts only rows the ListView has laid out.
     */
    private fun linha(tela: Activity, i: Int) = lista(tela).getChildAt(i).findViewById<TextView>(R.id.tv_menuListRow)

    /**
     * Adapter items in order, whether or not their rows are on screen.
     */
    private fun itens(tela: Activity) = lista(tela).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    /** Taps the row showing nome and returns the Intent the menu started. */
    private fun tocar(tela: Activity, nome: String): Intent {
        val lv = lista(tela)
        val pos = itens(tela).indexOf(nome)
        // Builds a fresh row view for the click, so a row that is off screen can be tapped too.
        lv.performItemClick(lv.adapter.getView(pos, null, lv), pos, pos.toLong())
        esperar()
        // Consumes the started intent, so a second tocar on the same screen returns the next one.
        return shadowOf(tela).nextStartedActivity
    }

    private fun botao(tela: Activity, texto: String): View {
        val achados = ArrayList<View>()
        tela.window.decorView.findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT)
        // Takes the first matching view and throws if none matches.
        return achados[0]
    }

    /**
     * Reads the stored accessibility settings; the !! means they are expected to exist.
     */
    private fun prefs() = PreferencesHelper(RuntimeEnvironment.getApplication()).configuracoesAcessibilidade!!

    /**
     * Carries the exit status out of the security manager as an exception.
     */
    private class Saida(val status: Int) : SecurityException()

    /** Runs acao with System.exit turned into Saida; returns the exit status, or null if none. */
    private fun semSair(acao: () -> Unit): Int? {
        val anterior = System.getSecurityManager()
        /**
         * Allows every permission check except exit, which throws Saida instead of stopping the
         * JVM.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw Saida(status)
        })
        try {
            acao()
            return null
        } catch (e: Throwable) {
            // The Saida may arrive wrapped inside another exception, so the whole cause chain is
            // searched. Any other failure is rethrown unchanged.
            return generateSequence(e) { it.cause }.filterIsInstance<Saida>().firstOrNull()?.status ?: throw e
        } finally {
            // Restoring the previous manager in finally lets later tests run under normal rules,
            // and posted work is then drained.
            System.setSecurityManager(anterior)
            esperar()
        }
    }

    /**
     * Returns the intent of the last scheduled alarm, which must be an RTC alarm.
     */
    private fun relancamentoAgendado(tela: Activity): Intent {
        val alarmes = shadowOf(tela.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(AlarmManager.RTC, alarmes.last().type)
        return shadowOf(alarmes.last().operation).savedIntent
    }

    /**
     * The resource id the theme gives for windowBackground, so tests compare colour resources
     * rather than drawn pixels.
     */
    private fun fundo(tela: Activity) = TypedValue().also { tela.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }.resourceId

    private fun assertTexto(v: TextView, cor: Int, sp: Float) {
        assertEquals(v.resources.getColor(cor), v.currentTextColor)
        // textSize is in pixels, so the expected sp value is multiplied by scaledDensity, with a
        // tolerance of 0.01.
        assertEquals(sp * v.resources.displayMetrics.scaledDensity, v.textSize, 0.01f)
    }

    @Test
    fun semPerfilSalvoEscolheTipoEAbreMenuDele() {
        // The Users record has a name but no saved profile, so the menu starts empty and shows the
        // type dialog.
        banco().child("Users/u1/nome").setValue("Ana")
        entrarComo("u1")
        val menu = abrir(MenuActivity::class.java)
        val dialogo = ultimoDialogo()
        assertEquals("Tipo do Perfil", dialogo.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals(listOf<String>(), itens(menu))

        // Position 1 of the type spinner stores Empresa. Confirming fills the menu in place
        // without starting another activity.
        dialogo.findViewById<Spinner>(R.id.spinner_Dialog)!!.setSelection(1)
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperar()
        assertEquals("Empresa", lerBanco("Users/u1/tipoConta"))
        assertEquals(listOf("Perfil da Empresa", "Minhas Vagas") + comuns, itens(menu))
        assertNull(shadowOf(menu).peekNextStartedActivity())

        // Submenus are MenuActivity again, opened with the intent the tapped row started.
        val sub = abrir(MenuActivity::class.java, tocar(menu, "Minhas Vagas"))
        assertEquals(listOf("Vagas Abertas", "Vagas Encerradas"), itens(sub))
        val vagas = tocar(sub, "Vagas Encerradas")
        assertEquals(ListaVagasActivity::class.java.name, vagas.component!!.className)
        // The closed-vacancies row sets LISTA_VAGAS_EXTRA to true, and the open-vacancies row sets
        // it to false.
        assertEquals(true, vagas.getBooleanExtra(ListaVagasActivity.LISTA_VAGAS_EXTRA, false))
    }

    @Test
    fun cancelarTipoDoPerfilSaiDaConta() {
        // A created user gives currentUser something for the cancel to clear.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@x.com", "segredo1")
        banco().child("Users/u1").setValue(mapOf("tipoConta" to "Empresa", "perfilSalvo" to false))
        entrarComo("u1")
        val menu = abrir(MenuActivity::class.java)
        ultimoDialogo().cancel()
        esperar()
        val login = shadowOf(menu).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Cancelling the type dialog opens login with a cleared task, signs out, empties the
        // stored uid and leaves the menu empty.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("", PreferencesHelper(menu).firebaseUID)
        assertEquals(listOf<String>(), itens(menu))
    }

    @Test
    fun cadaTipoTemSeuMenuNaOrdemEscrita() {
        val prof = menuDe("Profissional")
        assertEquals(listOf("Perfil do Usuário", "Novas Oportunidades", "Minhas Vagas", "Empresas Acessíveis") + comuns, itens(prof))
        assertEquals(listOf("Dados Pessoais", "Endereço", "Formação Acadêmica", "Experiência Profissional",
                "Competências Profissionais", "Adequações Necessárias", "Visão Pública do Perfil"),
                itens(abrir(MenuActivity::class.java, tocar(prof, "Perfil do Usuário"))))
        assertEquals(listOf("Dados da Instituição", "Discentes") + comuns, itens(menuDe("Instituição de Ensino")))
        // Admin gets only token management plus three of the common rows.
        assertEquals(listOf("Gerenciar Tokens", "Configurações", "Sair do Perfil", "Encerrar"), itens(menuDe("Admin")))
    }

    @Test
    fun folhasDaEmpresaLevamSeusExtras() {
        val empresa = menuDe("Empresa")
        val perfil = abrir(MenuActivity::class.java, tocar(empresa, "Perfil da Empresa"))
        assertEquals(listOf("Dados da Empresa", "Endereço", "Áreas de Atuação", "Acessibilidades Oferecidas",
                "Visão Pública do Perfil"), itens(perfil))
        val acess = tocar(perfil, "Acessibilidades Oferecidas")
        assertEquals(ListaAdequacoesNecessariasActivity::class.java.name, acess.component!!.className)
        // The extra's value equals its own key.
        assertEquals(ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA,
                acess.getStringExtra(ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA))

        val abertas = tocar(abrir(MenuActivity::class.java, tocar(empresa, "Minhas Vagas")), "Vagas Abertas")
        assertEquals(false, abertas.getBooleanExtra(ListaVagasActivity.LISTA_VAGAS_EXTRA, true))
    }

    @Test
    fun fundoPretoEFonteMaiorChegamAsOutrasTelas() {
        val config = abrir(ConfigurarAcessibilidadeActivity::class.java)
        botao(config, "Aumentar fonte").performClick()
        // One press from the default gives 19, consistent with the default of 18 that "Restaurar
        // padrão" restores below.
        assertEquals(19f, prefs().textSize)
        // Choosing the black background exits with status 0 after scheduling a relaunch of the
        // settings screen. semSair keeps the test process alive.
        assertEquals(0, semSair { botao(config, "Fundo preto").performClick() })
        assertEquals(true, prefs().blackout)
        assertEquals(ConfigurarAcessibilidadeActivity::class.java.name, relancamentoAgendado(config).component!!.className)

        val menu = menuDe("Profissional")
        // Screens opened later use the chumbo background and white text at the stored size. This
        // holds for menu rows and for login fields, hint colour included.
        assertEquals(R.color.chumbo, fundo(menu))
        assertTexto(linha(menu, 0), R.color.white, 19f)
        val email = abrir(LoginActivity::class.java).findViewById<EditText>(R.id.et_email_login)
        assertTexto(email, R.color.white, 19f)
        assertEquals(email.resources.getColor(R.color.white), email.currentHintTextColor)
    }

    @Test
    fun fonteAndaDeUmEmUmEntre18e25EValeAoVoltarAoMenu() {
        banco().child("Users/u1").setValue(mapOf("tipoConta" to "Admin", "perfilSalvo" to true))
        entrarComo("u1")
        val controle = Robolectric.buildActivity(MenuActivity::class.java).setup()
        esperar()
        val menu = controle.get()
        val config = abrir(ConfigurarAcessibilidadeActivity::class.java, tocar(menu, "Configurações"))
        val menor = botao(config, "Diminuir fonte")
        val maior = botao(config, "Aumentar fonte")
        // Decreasing at 18 stays at 18, and from 18 eight increases stop at 25. The buttons' own
        // text also takes the size, for example 24 sp times scaledDensity.
        menor.performClick()
        assertEquals(18f, prefs().textSize)
        repeat(8) { maior.performClick() }
        assertEquals(25f, prefs().textSize)
        menor.performClick()
        assertEquals(24f, prefs().textSize)
        assertEquals(24f * config.resources.displayMetrics.scaledDensity, (maior as TextView).textSize, 0.01f)

        // The menu that is already open shows the new size once it is cycled through stop, restart
        // and resume.
        controle.pause().stop().restart().start().resume()
        esperar()
        // In the light theme, row text is black at the chosen size.
        assertTexto(linha(menu, 3), R.color.black, 24f)
    }

    @Test
    fun fundoBrancoERestaurarPadraoVoltamAoTemaClaro() {
        var config = abrir(ConfigurarAcessibilidadeActivity::class.java)
        botao(config, "Aumentar fonte").performClick()
        semSair { botao(config, "Fundo preto").performClick() }
        config = abrir(ConfigurarAcessibilidadeActivity::class.java)
        assertEquals(R.color.chumbo, fundo(config))
        // The white background also exits with status 0, turning blackout off while keeping the
        // font size at 19.
        assertEquals(0, semSair { botao(config, "Fundo branco").performClick() })
        assertEquals(false, prefs().blackout)
        assertEquals(19f, prefs().textSize)

        semSair { botao(config, "Fundo preto").performClick() }
        config = abrir(ConfigurarAcessibilidadeActivity::class.java)
        // "Restaurar padrão" resets both the size and the background, exits with status 0 and
        // schedules the same relaunch.
        assertEquals(0, semSair { botao(config, "Restaurar padrão").performClick() })
        assertEquals(18f, prefs().textSize)
        assertEquals(false, prefs().blackout)
        assertEquals(ConfigurarAcessibilidadeActivity::class.java.name, relancamentoAgendado(config).component!!.className)

        val menu = menuDe("Admin")
        // After the reset, a new menu uses the white background and black text at 18 sp.
        assertEquals(R.color.white, fundo(menu))
        assertTexto(linha(menu, 0), R.color.black, 18f)
    }
}
