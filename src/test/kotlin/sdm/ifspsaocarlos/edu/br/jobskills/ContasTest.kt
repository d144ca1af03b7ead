/*
 * Robolectric tests of the account flows, driven through the real screens from the splash onwards.
 * conta creates an authentication account directly and signs out again, so every test starts with
 * no current user. The tests then check the message shown, which field gets focus, what is written
 * under Users, and the uid kept in default shared preferences, which stays empty whenever sign-up
 * or login fails.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdm.ifspsaocarlos.edu.br.jobskills.view.LoginActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.SplashActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.CadastroUsuarioActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.RecuperarSenhaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.MenuActivity
import java.time.Duration

/** Sign up, log in (e-mail, Google, Facebook), recover password, log out / close. */
class ContasTest : TesteBase() {

    private val app get() = RuntimeEnvironment.getApplication()
    private fun texto(id: Int) = app.getString(id)
    /**
     * Empty when no uid has been stored; the key is read exactly as the app writes it.
     */
    private fun uidGuardado() = PreferenceManager.getDefaultSharedPreferences(app).getString("data.source.prefs.FIREBASE_UID", "")

    /** The app's start with no uid stored: the splash leads to the login screen. */
    private fun inicio(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Idles the main looper for three seconds so the splash's delayed step runs and the login
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return proxima(splash) as LoginActivity
    }

    /** An account a former sign-up made (the e-mail link followed when verificada). */
    private fun conta(email: String, senha: String, verificada: Boolean = true): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(email, senha)
        val uid = auth.currentUser!!.uid
        auth.currentUser!!.sendEmailVerification()
        // Without following the link, the account exists but the login screen refuses it as
        // unverified.
        if (verificada) FirebaseAuth.followVerificationLink(email)
        // Signing out leaves no current user, so each test logs in through the screens.
        auth.signOut()
        return uid
    }

    private fun entrar(tela: Activity, email: String, senha: String) {
        escrever(tela, R.id.et_email_login, email)
        escrever(tela, R.id.et_senha_login, senha)
        tocarBotao(tela, "Entrar")
    }

    private fun iniciada(tela: Activity) = shadowOf(tela).peekNextStartedActivity()?.component?.className

    /** The message (a string resource) shown and the field given focus. */
    private fun confere(tela: Activity, msg: Int, foco: Int) {
        assertEquals(texto(msg), mensagem())
        assertTrue(tela.findViewById<View>(foco).isFocused)
    }

    private fun cadastro(vararg campos: String): Activity {
        val tela = inicio().let { tocarBotao(it, "Cadastrar"); proxima(it) as CadastroUsuarioActivity }
        val ids = listOf(R.id.et_nome_cadastro, R.id.et_email_cadastro, R.id.et_senha_cadastro, R.id.et_confirma_senha_cadastro)
        campos.forEachIndexed { i, t -> escrever(tela, ids[i], t) }
        return tela
    }

    @Test
    fun cadastroCriaContaSemSenhaNoBanco() {
        val tela = cadastro("Ana", "ana@x.com", "123456", "123456")
        // Position 1 of the account-type spinner is Empresa, as the stored tipoConta shows.
        tela.findViewById<Spinner>(R.id.spinnerTipoDeConta).setSelection(1)
        tocarBotao(tela, "Cadastrar")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(uid, uidGuardado())
        // The filter keeps "senha" among the allowed keys, so its absence proves no password is
        // stored.
        assertEquals(mapOf("nome" to "Ana", "email" to "ana@x.com", "tipoConta" to "Empresa"),
                (lerBanco("Users/$uid") as Map<*, *>).filterKeys { it in listOf("nome", "email", "tipoConta", "senha") })
        // The screen only closes once the e-mail link has been followed.
        FirebaseAuth.followVerificationLink("ana@x.com")
        assertTrue(tela.isFinishing)
    }

    @Test
    fun cadastroChecaEmOrdem() {
        val tela = cadastro()
        // Each step fixes the field the previous step complained about, which pins both the order
        // of the checks and the field that gets focus.
        fun passo(campo: Int, valor: String, msg: Int, foco: Int) {
            escrever(tela, campo, valor)
            tocarBotao(tela, "Cadastrar")
            confere(tela, msg, foco)
        }
        passo(R.id.et_nome_cadastro, "  ", R.string.nome_obrigatorio, R.id.et_nome_cadastro)
        // Values are trimmed: a name of blanks fails, while " Ana " passes and moves the check on
        // to the e-mail.
        passo(R.id.et_nome_cadastro, " Ana ", R.string.email_obrigatorio, R.id.et_email_cadastro)
        passo(R.id.et_email_cadastro, "ana@", R.string.entre_email_valido, R.id.et_email_cadastro)
        passo(R.id.et_email_cadastro, " ana@x.com ", R.string.senha_obrigatoria, R.id.et_senha_cadastro)
        passo(R.id.et_senha_cadastro, "123456", R.string.confirme_a_senha, R.id.et_confirma_senha_cadastro)
        // A mismatch sends focus back to the first password field, not the confirmation.
        passo(R.id.et_confirma_senha_cadastro, "123457", R.string.senhas_nao_batem, R.id.et_senha_cadastro)
        // None of the rejected attempts created an account.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun emailEmUsoESenhaFraca() {
        // The first e-mail exists only in Users and the second only in authentication; the two
        // messages differ by the trailing "!".
        banco().child("Users/u9").setValue(mapOf("nome" to "Bia", "email" to "bia@x.com"))
        conta("caio@x.com", "123456")
        val tela = cadastro("Bia", "bia@x.com", "123456", "123456")
        tocarBotao(tela, "Cadastrar")
        assertEquals("E-mail já está em uso!", mensagem())
        escrever(tela, R.id.et_email_cadastro, "caio@x.com")
        tocarBotao(tela, "Cadastrar")
        assertEquals("E-mail já está em uso", mensagem())
        escrever(tela, R.id.et_email_cadastro, "dani@x.com")
        // Five characters is below the six-character minimum the message names.
        escrever(tela, R.id.et_senha_cadastro, "12345")
        escrever(tela, R.id.et_confirma_senha_cadastro, "12345")
        tocarBotao(tela, "Cadastrar")
        assertEquals("A senha deve ter ao menos 6 caracteres", mensagem())
        // No failed attempt stores a uid.
        assertEquals("", uidGuardado())
    }

    @Test
    fun loginSoAposVerificarEmail() {
        val uid = conta("eva@x.com", "segredo", verificada = false)
        val tela = inicio()
        entrar(tela, "eva@x.com", "segredo")
        // An unverified account stays on the login screen.
        assertEquals("Email ainda não veríficado.", mensagem())
        assertNull(iniciada(tela))
        FirebaseAuth.followVerificationLink("eva@x.com")
        entrar(tela, "eva@x.com", "segredo")
        assertEquals(MenuActivity::class.java.name, iniciada(tela))
        assertEquals(uid, uidGuardado())
        // A plain e-mail login is recorded as NORMAL.
        assertEquals("NORMAL", lerBanco("Users/$uid/tipoLogin"))
    }

    @Test
    fun loginChecaCamposESenha() {
        conta("eva@x.com", "segredo")
        val tela = inicio()
        // Checks run in order: user, then e-mail format, then password, each focusing its own
        // field; a blank user fails before the format check.
        entrar(tela, " ", "x"); confere(tela, R.string.usuario_obrigatorio, R.id.et_email_login)
        entrar(tela, "eva@", ""); confere(tela, R.string.entre_email_valido, R.id.et_email_login)
        entrar(tela, "eva@x.com", ""); confere(tela, R.string.senha_obrigatoria, R.id.et_senha_login)
        entrar(tela, "eva@x.com", "errada")
        assertEquals(texto(R.string.usuario_senha_invalidos), mensagem())
        assertNull(iniciada(tela))
    }

    @Test
    fun contaGoogleOuFacebookNaoEntraPorEmail() {
        // Accounts marked GOOGLE or FACEBOOK are refused by e-mail, left signed out, store no uid
        // and open no screen.
        for ((tipo, msg) in listOf("GOOGLE" to "Favor efetuar login pelo Google.", "FACEBOOK" to "Favor efetuar login pelo Facebook.")) {
            val email = "${tipo.lowercase()}@x.com"
            val uid = conta(email, "segredo")
            banco().child("Users/$uid/tipoLogin").setValue(tipo)
            val tela = inicio()
            entrar(tela, email, "segredo")
            assertEquals(msg, mensagem())
            assertNull(FirebaseAuth.getInstance().currentUser)
            assertEquals("", uidGuardado())
            assertNull(iniciada(tela))
        }
    }

    @Test
    fun loginGoogle() {
        val tela = inicio()
        tocarBotao(tela, "Entrar com Google")
        val pedido = shadowOf(tela).nextStartedActivityForResult.intent
        // A cancelled Google picker changes nothing.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_CANCELED, null)
        esperar()
        assertNull(iniciada(tela))
        assertEquals("", uidGuardado())
        // These extras describe the chosen Google account, and its e-mail ends up in Users.
        val conta = Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-7").putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "gil@x.com")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok-g7")
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, conta)
        esperar()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(uid, uidGuardado())
        assertEquals("GOOGLE", lerBanco("Users/$uid/tipoLogin"))
        assertEquals("gil@x.com", lerBanco("Users/$uid/email"))
        assertEquals(MenuActivity::class.java.name, iniciada(tela))
    }

    @Test
    fun loginFacebook() {
        val tela = inicio()
        fun facebook(token: String) {
            clicar(tela, R.id.btn_entrar_facebook)
            val pedido = shadowOf(tela).nextStartedActivityForResult.intent
            assertEquals(LoginManager.ACTION_LOGIN, pedido.action)
            shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK,
                    Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, "fb-3"))
            esperar()
        }
        // A blank token fails with a message and opens no screen.
        facebook(" ")
        assertEquals("Não foi possível efetuar login pelo Facebook.", mensagem())
        assertNull(iniciada(tela))
        facebook("tok-3")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(uid, uidGuardado())
        // The activity's own PreferencesHelper sees the new uid too, not only shared preferences.
        assertEquals(uid, (tela as LoginActivity).preferencesHelper!!.firebaseUID)
        assertEquals("FACEBOOK", lerBanco("Users/$uid/tipoLogin"))
        assertEquals(MenuActivity::class.java.name, iniciada(tela))
    }

    @Test
    fun recuperarSenha() {
        conta("eva@x.com", "segredo")
        val tela = inicio().let { tocarBotao(it, "Esqueci minha senha"); proxima(it) as RecuperarSenhaActivity }
        tocarBotao(tela, "Recuperar senha")
        // An empty field is refused before any lookup.
        confere(tela, R.string.usuario_obrigatorio, R.id.et_email_recuperacao)
        escrever(tela, R.id.et_email_recuperacao, "ninguem@x.com")
        tocarBotao(tela, "Recuperar senha")
        // An unknown e-mail and a known one give different messages.
        assertEquals("Nenhum usuário encontrado com esse e-mail.", mensagem())
        escrever(tela, R.id.et_email_recuperacao, "eva@x.com")
        tocarBotao(tela, "Recuperar senha")
        assertEquals("E-mail de recuperação enviado.", mensagem())
    }

    private fun menu(login: Activity): Activity {
        entrar(login, "eva@x.com", "segredo")
        return proxima(login) as MenuActivity
    }

    private fun escolher(tela: Activity, item: String) {
        val lista = tela.findViewById<ListView>(R.id.listView)
        // Finds the row by its adapter item, then clicks it as the ListView would, passing the
        // row's view.
        val pos = (0 until lista.adapter.count).first { lista.adapter.getItem(it) == item }
        lista.performItemClick(lista.adapter.getView(pos, null, lista), pos, pos.toLong())
        esperar()
    }

    @Test
    fun sairDoPerfilEEncerrar() {
        val uid = conta("eva@x.com", "segredo")
        // Marks the profile as saved and the account as Profissional before logging in.
        banco().child("Users/$uid").setValue(mapOf("perfilSalvo" to true, "tipoConta" to "Profissional"))
        val tela = menu(inicio())
        escolher(tela, "Sair do Perfil")
        // Sair do Perfil goes back to login, clears the stored uid and signs out.
        assertEquals(LoginActivity::class.java.name, iniciada(tela))
        assertEquals("", uidGuardado())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // After logging in again from that login screen, Encerrar finishes the menu.
        val outra = menu(proxima(tela))
        escolher(outra, "Encerrar")
        assertTrue(outra.isFinishing)
    }
}
