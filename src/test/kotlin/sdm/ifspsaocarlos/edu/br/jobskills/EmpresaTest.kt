/*
 * Robolectric tests of the company screens: company data, areas of activity, offered
 * accessibilities, the public profile and the accessible-companies search. Screens are kept as
 * ActivityControllers, so a list can be left for a form and brought back with voltarA, which runs
 * the stop and restart cycle and lets the list reload. Database state is checked through filhos
 * and lerBanco. View state is checked through texto and itens, which read spinners by their
 * selected item and lists by their adapter.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.*
import android.widget.*
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import sdm.ifspsaocarlos.edu.br.jobskills.model.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.LoginActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.*

/** The company's screens (and the institution's data). */
class EmpresaTest : TesteBase() {

    // Spinner contents, with the placeholder first; the placeholder is not a real area.
    private val areas = listOf("Selecione uma área", "Administração", "Comércio", "Construção Civil", "Educação",
            "Indústria", "Saúde", "Serviços", "Tecnologia da Informação")

    // perfilSalvo set to true marks the profile as already saved.
    private fun usuario(uid: String, nome: String, tipo: String = "Empresa") =
            banco().child("Users/$uid").setValue(mapOf("nome" to nome, "tipoConta" to tipo, "perfilSalvo" to true))

    private fun botao(tela: Activity, texto: String) {
        // Searches depth-first from the window's root for a Button with exactly this text; the
        // first match wins, and finding none throws at the !!.
        fun achar(v: View): View? = if (v is Button && v.text.toString() == texto) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { achar(g.getChildAt(it)) }.firstOrNull() }
        achar(tela.window.decorView)!!.performClick()
        esperar()
    }

    private fun itens(tela: Activity, id: Int): List<String> =
            tela.findViewById<AdapterView<*>>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun escolher(tela: Activity, id: Int, texto: String) {
        tela.findViewById<Spinner>(id).setSelection(itens(tela, id).indexOf(texto))
        esperar()
    }

    // Spinners give their selected item, and every other view its TextView text.
    private fun texto(tela: Activity, id: Int) = (tela.findViewById<View>(id) as? Spinner)?.selectedItem?.toString()
            ?: tela.findViewById<TextView>(id).text.toString()

    // Gives the child values of a node, or an empty list when the node is absent.
    private fun filhos(caminho: String) = (lerBanco(caminho) as Map<*, *>?)?.values?.toList() ?: emptyList<Any>()

    // Clicks a row and returns the screen it started, already set up.
    private fun tocar(tela: Activity, lista: Int, pos: Int): ActivityController<Activity> {
        shadowOf(tela.findViewById<ListView>(lista)).performItemClick(pos)
        esperar()
        return seguinte(tela)
    }

    /** The started screen, kept so that it can be left and come back to. */
    private fun seguinte(tela: Activity) = lancar(shadowOf(tela).nextStartedActivity)

    // Rebuilds the started screen from its intent, so the extras reach it as they would in the
    // app.
    @Suppress("UNCHECKED_CAST")
    private fun lancar(intent: Intent) = Robolectric.buildActivity(
            Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { esperar() }

    // Leaves a screen and returns to it without recreating it, so onRestart and onStart run again.
    private fun voltarA(tela: ActivityController<Activity>) = tela.pause().stop().restart().start().resume().get().also { esperar() }

    private fun intent(classe: Class<*>) = Intent(RuntimeEnvironment.getApplication(), classe)

    @Test
    fun dadosDaEmpresa() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rh@acme.com.br", "segredo1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        entrarComo(uid)
        // The form is empty while no Users node exists.
        assertEquals("", texto(abrir(DadosEmpresaActivity::class.java), R.id.et_Nome_DadosEmpresa))
        usuario(uid, "Acme")
        val campos = listOf(R.id.et_Cnpj_DadosEmpresa, R.id.et_Nome_DadosEmpresa, R.id.et_NomeParaContato_DadosEmpresa,
                R.id.et_Email_DadosEmpresa, R.id.et_TelefoneCelular_DadosEmpresa, R.id.et_TelefoneComercial_DadosEmpresa)
        val controle = lancar(intent(DadosEmpresaActivity::class.java))
        val tela = controle.get()
        // The e-mail comes from the signed-in account, not from Users.
        assertEquals(listOf("", "Acme", "", "rh@acme.com.br", "", ""), campos.map { texto(tela, it) })

        // Only digits are typed; the masks format them, as the saved values below show:
        // "12345678000199" becomes "12.345.678/0001-99" and "16991234567" becomes
        // "(16)99123-4567".
        for ((campo, valor) in campos.zip(listOf("12345678000199", " ", "Maria", "", "16991234567", "1633334444")))
            escrever(tela, campo, valor)
        // A blank name is refused and the screen stays open.
        botao(tela, "Salvar")
        assertEquals(tela.getString(R.string.nome_obrigatorio), mensagem())
        assertFalse(tela.isFinishing)

        escrever(tela, R.id.et_Nome_DadosEmpresa, "Acme Ltda")
        // Typed text survives leaving the screen and coming back.
        assertEquals("Acme Ltda", texto(voltarA(controle), R.id.et_Nome_DadosEmpresa))
        botao(tela, "Salvar")
        assertTrue(tela.isFinishing)
        // The e-mail is never written to Users; the form takes it from the account each time.
        assertEquals(listOf("Empresa", true, null), listOf("tipoConta", "perfilSalvo", "email").map { lerBanco("Users/$uid/$it") })
        val volta = abrir(DadosEmpresaActivity::class.java)
        assertEquals(listOf("12.345.678/0001-99", "Acme Ltda", "Maria", "rh@acme.com.br", "(16)99123-4567", "(16)3333-4444"),
                campos.map { texto(volta, it) })

        // Signed in with Google, the e-mail is the Google account's; Facebook gives none.
        val login = abrir(LoginActivity::class.java)
        fun entrarPor(botao: String, conta: Intent): String {
            tocarBotao(login, botao)
            // The request the login screen started gets the account as its result.
            shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, conta)
            esperar()
            usuario(FirebaseAuth.getInstance().currentUser!!.uid, "Acme")
            return texto(abrir(DadosEmpresaActivity::class.java), R.id.et_Email_DadosEmpresa)
        }
        assertEquals("rh@gmail.com", entrarPor("Entrar com Google", Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1")
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "rh@gmail.com").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok-g1")))
        assertEquals("", entrarPor("Entrar com Facebook", Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-f1")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1")))
    }

    @Test
    fun instituicaoAbreSeusDadosPeloMenu() {
        entrarComo("inst1")
        usuario("inst1", "Escola", "Instituição de Ensino")
        // Menu row 0 opens the same data form for an institution.
        val tela = tocar(abrir(MenuActivity::class.java), R.id.listView, 0).get()
        assertEquals("Escola", texto(tela as DadosEmpresaActivity, R.id.et_Nome_DadosEmpresa))
    }

    @Test
    fun areasDeAtuacao() {
        entrarComo("emp1")
        val lista = lancar(intent(ListaAreasAtuacaoEmpresaActivity::class.java))
        botao(lista.get(), "Adicionar")
        var tela = seguinte(lista.get()).get()
        assertEquals(areas, itens(tela, R.id.spinnerAreas))
        // The delete button is hidden for a new entry.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.btnExcluirAreaAtuacao).visibility)
        botao(tela, "Salvar")
        // Saving with the placeholder selected is refused.
        assertEquals(tela.getString(R.string.area_atuacao_obrigatorio), mensagem())
        assertFalse(tela.isFinishing)

        escolher(tela, R.id.spinnerAreas, "Saúde")
        escrever(tela, R.id.et_Descricao_AreaAtuacao, "Clínicas")
        botao(tela, "Salvar")
        assertEquals(listOf(mapOf("area" to "Saúde", "descricao" to "Clínicas")), filhos("AreasAtuacao/emp1"))

        // Coming back reloads the list with the saved area.
        assertEquals(listOf("Saúde"), itens(voltarA(lista), R.id.listView_AreasAtuacao))
        tela = tocar(lista.get(), R.id.listView_AreasAtuacao, 0).get()
        assertEquals(listOf("Saúde", "Clínicas"), listOf(R.id.spinnerAreas, R.id.et_Descricao_AreaAtuacao).map { texto(tela, it) })
        escolher(tela, R.id.spinnerAreas, "Educação")
        botao(tela, "Salvar")
        // Editing rewrites the same entry instead of adding another.
        assertEquals(listOf(mapOf("area" to "Educação", "descricao" to "Clínicas")), filhos("AreasAtuacao/emp1"))

        tela = tocar(voltarA(lista), R.id.listView_AreasAtuacao, 0).get()
        clicar(tela, R.id.btnExcluirAreaAtuacao)
        // Deleting the only entry leaves no node at all.
        assertNull(lerBanco("AreasAtuacao/emp1"))
        assertEquals(emptyList<String>(), itens(voltarA(lista), R.id.listView_AreasAtuacao))
    }

    @Test
    fun proporAreaAcrescentaNaListaESeleciona() {
        entrarComo("emp1")
        val tela = abrir(AreaAtuacaoActivity::class.java)
        // The second pass uses a blank proposal that must change nothing, so the same checks hold
        // after both passes.
        for (proposta in listOf("Agronegócio", " ")) {
            botao(tela, "Propor nova área")
            val dialogo = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialogo.findViewById<EditText>(R.id.editText).setText(proposta)
            dialogo.getButton(BUTTON_POSITIVE).performClick()
            esperar()
            // The blank one is ignored.
            assertEquals("Agronegócio", texto(tela, R.id.spinnerAreas))
            assertEquals(areas + "Agronegócio", itens(tela, R.id.spinnerAreas))
            // The stored list holds every real area plus the proposal, without the placeholder.
            assertEquals(areas.drop(1) + "Agronegócio", filhos("ListaAreasAtuacao"))
        }
    }

    @Test
    fun acessibilidadesOferecidas() {
        entrarComo("emp1")
        usuario("emp1", "Acme")
        val perfil = tocar(abrir(MenuActivity::class.java), R.id.listView, 0).get()
        // Reached from the menu's first row, the profile, then from its Acessibilidades Oferecidas
        // row.
        val lista = tocar(perfil, R.id.listView, itens(perfil, R.id.listView).indexOf("Acessibilidades Oferecidas"))
        assertEquals("Acessibilidades Oferecidas", lista.get().title)

        botao(lista.get(), "Adicionar")
        var tela = seguinte(lista.get()).get()
        assertEquals("Acessibilidade Oferecida", tela.title)
        escolher(tela, R.id.spinnerCategoria, "Comunicação")
        escolher(tela, R.id.spinnerAdaptacoes, "Intérprete de Libras")
        escrever(tela, R.id.et_Observacoes, "Às sextas")
        botao(tela, "Salvar")
        // Offered accessibilities are stored under AdequacoesNecessarias, keyed by the company's
        // uid.
        assertEquals(listOf(mapOf("categoria" to "Comunicação", "adaptacao" to "Intérprete de Libras", "observacoes" to "Às sextas")),
                filhos("AdequacoesNecessarias/emp1"))

        // Each row reads the category in brackets followed by the adaptation.
        assertEquals(listOf("[Comunicação] Intérprete de Libras"), itens(voltarA(lista), R.id.listView_AdequacoesNecessarias))
        tela = tocar(lista.get(), R.id.listView_AdequacoesNecessarias, 0).get()
        assertEquals(listOf("Acessibilidade Oferecida", "Comunicação", "Intérprete de Libras", "Às sextas"), listOf(tela.title) +
                listOf(R.id.spinnerCategoria, R.id.spinnerAdaptacoes, R.id.et_Observacoes).map { texto(tela, it) })
        escolher(tela, R.id.spinnerAdaptacoes, "Sinalização em Braille")
        botao(tela, "Salvar")
        // Changing the adaptation keeps a single entry.
        assertEquals(listOf("Sinalização em Braille"), filhos("AdequacoesNecessarias/emp1").map { (it as Map<*, *>)["adaptacao"] })

        botao(tocar(voltarA(lista), R.id.listView_AdequacoesNecessarias, 0).get(), "Excluir")
        assertNull(lerBanco("AdequacoesNecessarias/emp1"))
        assertEquals(emptyList<String>(), itens(voltarA(lista), R.id.listView_AdequacoesNecessarias))
    }

    @Test
    fun visaoPublicaDaPropriaEmpresaEDeOutra() {
        entrarComo("emp1")
        banco().child("Users/emp1").setValue(mapOf("nome" to "Acme", "cnpj" to "12.345.678/0001-99", "email" to "rh@acme.com.br"))
        banco().child("Enderecos/emp1").setValue(Endereco("13560-000", "Rua A", "10", "Centro", "São Carlos", "SP"))
        banco().child("AreasAtuacao/emp1").push().setValue(AreaAtuacao(area = "Saúde", descricao = "Clínicas"))
        banco().child("AreasAtuacao/emp1").push().setValue(AreaAtuacao(area = "Educação"))
        banco().child("AdequacoesNecessarias/emp1").push().setValue(AdequacaoNecessaria("Comunicação", "Rampas", "Às sextas"))
        usuario("emp2", "Beta")
        // The expected sections are data, address, areas (a description indented under a dash,
        // none for Educação) and accessibilities with their notes.
        val esperado = listOf("CNPJ: 12.345.678/0001-99\nAcme\nrh@acme.com.br", "Rua A, 10\nCentro, 13560-000\nSão Carlos/SP",
                "Saúde\n - Clínicas\nEducação", "Rampas\nObservações: Às sextas")
        fun secoes(extra: java.io.Serializable? = null) = lancar(intent(VisaoPublicaEmpresaActivity::class.java)
                .putExtra(VisaoPublicaEmpresaActivity.VISAO_PUBLICA_EMPRESA_EXTRA, extra)).get().let { tela -> listOf(R.id.tvDadosDaEmpresa,
                        R.id.tvEnderecoEmpresa, R.id.tvAreasAtuacao, R.id.tvAcessibilidadesOferecidas).map { texto(tela, it) } }

        // Without an extra, the screen shows the signed-in company.
        assertEquals(esperado, secoes())
        entrarComo("emp2")
        // Signed in as emp2, which has no address, the address section is empty.
        assertEquals("", secoes()[1])
        // The extra may be the uid itself or an EmpresasAcessiveis carrying it.
        assertEquals(esperado, secoes("emp1"))
        assertEquals(esperado, secoes(EmpresasAcessiveis("emp1", "Acme")))
    }

    @Test
    fun empresasAcessiveis() {
        entrarComo("prof1")
        usuario("prof1", "Ana", "Profissional")
        for (uid in listOf("emp1", "emp2", "emp3")) usuario(uid, uid.replace("emp", "Empresa "))
        // prof1 also has Saúde, yet only companies are ever listed.
        for ((uid, area) in listOf("emp1" to "Saúde", "emp2" to "Educação", "prof1" to "Saúde"))
            banco().child("AreasAtuacao/$uid").push().setValue(AreaAtuacao(area = area))
        val tela = abrir(EmpresasAcessiveisActivity::class.java)
        assertEquals(areas, itens(tela, R.id.spinnerAreasEmpresasAcessoveis))
        // The placeholder lists every company, and an area nobody has lists none.
        for ((area, achadas) in listOf("Selecione uma área" to listOf("Empresa 1", "Empresa 2", "Empresa 3"),
                        "Comércio" to emptyList(), "Saúde" to listOf("Empresa 1"))) {
            escolher(tela, R.id.spinnerAreasEmpresasAcessoveis, area)
            botao(tela, "Buscar")
            assertEquals(achadas, itens(tela, R.id.listViewEmpresasAcessiveis))
        }
        // A result row opens that company's public view.
        assertEquals("Empresa 1", texto(tocar(tela, R.id.listViewEmpresasAcessiveis, 0).get(), R.id.tvDadosDaEmpresa))
    }
}
