/*
 * Tests the company side: vacancy lists split by the encerrada flag, the vacancy form's checks and
 * stored fields, the skill screens reached from it, the candidates taken from MatchVaga, and
 * interview scheduling. Each test seeds the database, signs in a uid and moves between screens by
 * clicking a row or button and opening the recorded intent with proxima. Results are checked on
 * screen, through the dialog text, or by reading nodes back with lerBanco. Row clicks go through
 * clicarLinha, which keeps polling because the work a click starts can finish outside what esperar
 * waits for.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import sdm.ifspsaocarlos.edu.br.jobskills.dao.ListaHabilidadesRequeridasFunction
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.*

/** The company's vacancies, their form, skills and candidates, and the interview schedule. */
class VagasEmpresaTest : TesteBase() {

    // A getter, so each use reads the application anew.
    private val app get() = RuntimeEnvironment.getApplication()

    // Items are returned as the adapter gives them, without toString, and compared with the
    // expected strings.
    private fun linhas(tela: Activity, id: Int): List<Any> =
            tela.findViewById<ListView>(id).let { l -> (0 until l.count).map { l.getItemAtPosition(it) } }

    /** Opens the screen a row click starts; waits too for the maps service, unseen by esperar(). */
    private fun clicarLinha(tela: Activity, id: Int, posicao: Int): Activity {
        // A null view is passed; the item listener gets only the position.
        tela.findViewById<ListView>(id).performItemClick(null, posicao, 0)
        // Polls for up to a minute; the do-while runs esperar at least once.
        val fim = System.currentTimeMillis() + 60000
        // peek leaves the intent in place, so proxima can still take it afterwards.
        do esperar() while (shadowOf(tela).peekNextStartedActivity() == null && System.currentTimeMillis() < fim)
        return proxima(tela)
    }

    private fun texto(tela: Activity, id: Int) = tela.findViewById<TextView>(id).text.toString()

    // The extra picks the list: false for open vacancies, true for closed ones, which also sets
    // the title and the add button.
    private fun listaVagas(encerradas: Boolean) = abrir(ListaVagasActivity::class.java,
            Intent(app, ListaVagasActivity::class.java).putExtra(ListaVagasActivity.LISTA_VAGAS_EXTRA, encerradas))

    // Signs in emp1 with a company profile and one open vacancy v1 in sector TI.
    private fun empresaComVaga() {
        entrarComo("emp1")
        banco().child("Users/emp1").setValue(Usuario(nome = "Acme", cnpj = "12.345.678/0001-90"))
        banco().child("Vagas/emp1/v1").setValue(Vaga(nivelExperiencia = "Pleno", setor = "TI", descricao = "Dev"))
    }

    // Passes the same VagaModel under different signed-in uids, to show the company side and the
    // candidate side.
    private fun agendamento(uid: String, modelo: VagaModel): AgendarEntrevistaActivity {
        entrarComo(uid)
        return abrir(AgendarEntrevistaActivity::class.java, Intent(app, AgendarEntrevistaActivity::class.java)
                .putExtra(AgendarEntrevistaActivity.AGENDAR_ENTREVISTA_EXTRA, modelo))
    }

    @Test
    fun listasAbertaEEncerrada() {
        empresaComVaga()
        // v2 is emp1's closed vacancy; v3 belongs to emp2 and must not appear in emp1's lists.
        banco().child("Vagas/emp1/v2").setValue(Vaga(setor = "RH", descricao = "Analista", encerrada = true))
        banco().child("Vagas/emp2/v3").setValue(Vaga(setor = "Vendas", descricao = "Outra empresa"))

        val abertas = listaVagas(false)
        assertEquals("Vagas Abertas", abertas.title)
        // Each row reads "sector\ndescription\n".
        assertEquals(listOf("TI\nDev\n"), linhas(abertas, R.id.listView_ListaVagas))
        // Without drawing, the count is only what the adapter announced: exactly one row.
        assertEquals(1, semDesenhar(ListaVagasActivity::class.java).findViewById<ListView>(R.id.listView_ListaVagas).count)
        assertEquals(View.VISIBLE, abertas.findViewById<View>(R.id.button3).visibility)
        val edicao = clicarLinha(abertas, R.id.listView_ListaVagas, 0)
        assertEquals("Dev", texto(edicao, R.id.et_Vaga_Descricao))
        assertEquals("Pleno", edicao.findViewById<Spinner>(R.id.spinner_Vaga_NivelExperiencia).selectedItem)
        // button3 is the add button, shown only on the open list.
        clicar(abertas, R.id.button3)
        // Adding opens the form with a vacancy whose id is empty.
        assertEquals("", (proxima(abertas) as CadastrarVagaActivity).currentVaga!!.id)

        val encerradas = listaVagas(true)
        assertEquals("Vagas Encerradas", encerradas.title)
        assertEquals(listOf("RH\nAnalista\n"), linhas(encerradas, R.id.listView_ListaVagas))
        assertEquals(View.GONE, encerradas.findViewById<View>(R.id.button3).visibility)
    }

    @Test
    fun cadastrarEEditarVaga() {
        empresaComVaga()
        // Removes v1 so that the later single() finds only the vacancy created here.
        banco().child("Vagas/emp1/v1").removeValue()
        val nova = abrir(CadastrarVagaActivity::class.java)
        // The form fills the company's CNPJ and name from Users/emp1.
        assertEquals("12.345.678/0001-90", texto(nova, R.id.et_Vaga_CnpjEmpresa))
        assertEquals("Acme", texto(nova, R.id.et_Vaga_NomeEmpresa))
        // These buttons stay hidden while a new vacancy is being created.
        for (id in intArrayOf(R.id.btn_Ver_Candidatos, R.id.btnHabilidadesRequeridas, R.id.btnHabilidadesObrigatorias))
            assertEquals(View.GONE, nova.findViewById<View>(id).visibility)
        // Index 2 is saved as "Sênior", as the check below shows.
        nova.findViewById<Spinner>(R.id.spinner_Vaga_NivelExperiencia).setSelection(2)
        escrever(nova, R.id.et_Vaga_Setor, "TI")
        escrever(nova, R.id.et_Vaga_Descricao, "Dev")
        tocarBotao(nova, "Salvar")
        // The number of vacancies is checked before anything is written.
        assertEquals("Informe o número de vagas.", mensagem())
        escrever(nova, R.id.et_Vaga_NumeroVagas, "3")
        escrever(nova, R.id.et_Vaga_MinimoProfissional, "50")
        tocarBotao(nova, "Salvar")
        assertTrue(nova.isFinishing)
        // The key is made by the database; single() fails if the save created more than one node.
        val id = (lerBanco("Vagas/emp1") as Map<*, *>).keys.single() as String
        val salva = lerBanco("Vagas/emp1/$id") as Map<*, *>
        // Whole numbers read back as Long; tipoVaga and permiteCandidatura hold values the test
        // never set.
        assertEquals(listOf("12.345.678/0001-90", "Acme", "Sênior", "Estágio", "Dev", 3L, 50L, true),
                listOf("cnpjEmpresa", "nomeEmpresa", "nivelExperiencia", "tipoVaga", "descricao", "numeroVagas",
                        "minimoCompatibilidadeProfissional", "permiteCandidatura").map { salva[it] })

        val edicao = clicarLinha(listaVagas(false), R.id.listView_ListaVagas, 0)
        escrever(edicao, R.id.et_Vaga_Descricao, "Dev Kotlin")
        // Flipping the switch closes the vacancy, which then moves to the closed list.
        edicao.findViewById<View>(R.id.sw_Vaga_Encerrada).performClick()
        tocarBotao(edicao, "Salvar")
        // Editing keeps the same key instead of adding a node.
        assertEquals(setOf(id), (lerBanco("Vagas/emp1") as Map<*, *>).keys)
        assertEquals("Dev Kotlin", lerBanco("Vagas/emp1/$id/descricao"))
        assertEquals(listOf("TI\nDev Kotlin\n"), linhas(listaVagas(true), R.id.listView_ListaVagas))
    }

    @Test
    fun habilidadesDaVagaSaoAsDaBusca() {
        empresaComVaga()
        // Mandatory skills live under HabilidadeProfissional/<vacancy id>-obr.
        banco().child("HabilidadeProfissional/v1-obr/h1").setValue(HabilidadeProfissional(habilidade = "Java"))
        val edicao = clicarLinha(listaVagas(false), R.id.listView_ListaVagas, 0)

        clicar(edicao, R.id.btnHabilidadesObrigatorias)
        val obrigatorias = proxima(edicao)
        assertEquals(listOf("Java"), linhas(obrigatorias, R.id.listView_HabilidadesProfissionais))

        clicar(edicao, R.id.btnHabilidadesRequeridas)
        val requeridas = proxima(edicao) as ListaHabilidadesProfissionaisActivity
        tocarBotao(requeridas, "Adicionar")
        val cadastro = proxima(requeridas)
        // Waits after each pick, so the next spinner has reloaded before it is set.
        listOf(R.id.spinnerAreasEmpresasAcessoveis to 1, R.id.spinnerCapes2 to 3, R.id.spinnerCapes3 to 1).forEach { (spinner, posicao) ->
            cadastro.findViewById<Spinner>(spinner).setSelection(posicao)
            esperar()
        }
        // The dialog's text field takes the new skill name, and its positive button adds it.
        tocarBotao(cadastro, "Nova Habilidade")
        ShadowAlertDialog.getLatestAlertDialog().run {
            findViewById<TextView>(R.id.editText).text = "Kotlin"
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        esperar()
        tocarBotao(cadastro, "Salvar")

        var lidas = listOf<HabilidadeProfissional>()
        // Reads v1's required skills through this function, proving the form saved them where it
        // looks.
        ListaHabilidadesRequeridasFunction(Vaga(id = "v1"))(object : Callback<ArrayList<HabilidadeProfissional>> {
            override fun onComplete(result: ArrayList<HabilidadeProfissional>) { lidas = result }
            override fun onException(e: Exception?) {}
        })
        // The callback runs during esperar, which fills lidas before the assertion.
        esperar()
        assertEquals(listOf("Kotlin"), lidas.map { it.habilidade })
    }

    @Test
    fun candidatosDaVaga() {
        empresaComVaga()
        banco().child("Users/cand1").setValue(Usuario(nome = "Ana"))
        // MatchVaga/<candidate>/<vacancy>: only cand1 is true for v1, since cand2 is false there
        // and true only for v9.
        banco().child("MatchVaga/cand1/v1").setValue(true)
        banco().child("MatchVaga/cand2/v1").setValue(false)
        banco().child("MatchVaga/cand2/v9").setValue(true)

        val edicao = clicarLinha(listaVagas(false), R.id.listView_ListaVagas, 0)
        clicar(edicao, R.id.btn_Ver_Candidatos)
        // Built from the peeked intent, so proxima can still open the same intent next.
        assertEquals(1, semDesenhar(ListaCandidatosVagaActivity::class.java, shadowOf(edicao).peekNextStartedActivity())
                .findViewById<ListView>(R.id.listView_ListaCandidatosVaga).count)
        val candidatos = proxima(edicao) as ListaCandidatosVagaActivity
        assertEquals(listOf("Ana\n"), linhas(candidatos, R.id.listView_ListaCandidatosVaga))

        // A candidate's row opens the vacancy view with a button to that candidate's profile.
        val vaga = clicarLinha(candidatos, R.id.listView_ListaCandidatosVaga, 0) as VisualizarVagaActivity
        assertEquals("Perfil do Usuário", texto(vaga, R.id.btn_AbrirPerfil))
        clicar(vaga, R.id.btn_AbrirPerfil)
        val perfil = shadowOf(vaga).nextStartedActivity
        assertEquals(VisaoPublicaActivity::class.java.name, perfil.component!!.className)
        // The profile is the public view, opened with the candidate's uid as its extra.
        assertEquals("cand1", perfil.getStringExtra(VisaoPublicaActivity.VISAO_PUBLICA_EXTRA))
    }

    @Test
    fun agendarEntrevista() {
        // Ties company emp1, candidate cand1 and vacancy v1; the schedule is stored under
        // AgendamentoEntrevista/v1/cand1.
        val modelo = VagaModel(empresa = Usuario("emp1"), usuario = Usuario("cand1"), id = "v1")
        val antes = agendamento("cand1", modelo)
        // Before a date is set, the candidate sees a notice and no action buttons.
        assertTrue(mensagem()!!.startsWith("A empresa ainda não agendou seu horário"))
        for (id in intArrayOf(R.id.btn_Agendar_Salvar, R.id.btn_Agendar_Confirmar, R.id.btn_Agendar_SolicitarTroca))
            assertEquals(View.GONE, antes.findViewById<View>(id).visibility)

        val empresa = agendamento("emp1", modelo)
        // "1205" is too short and "35052031" has day 35; both get the format message.
        escrever(empresa, R.id.et_Agendar_Data, "1205")
        clicar(empresa, R.id.btn_Agendar_Salvar)
        assertEquals("Data da entrevista com formato inválido. Formato correto: dd/MM/yyyy", mensagem())
        escrever(empresa, R.id.et_Agendar_Data, "35052031")
        clicar(empresa, R.id.btn_Agendar_Salvar)
        assertEquals("Data da entrevista com formato inválido. Formato correto: dd/MM/yyyy", mensagem())
        escrever(empresa, R.id.et_Agendar_Data, "12052031")
        clicar(empresa, R.id.btn_Agendar_Salvar)
        assertEquals("Horário da entrevista é obrigatório", mensagem())
        // Nothing is written while validation fails.
        assertEquals(null, lerBanco("AgendamentoEntrevista"))
        // "1430" is stored as "14:30", and a new schedule starts unconfirmed.
        escrever(empresa, R.id.et_Agendar_Hora, "1430")
        clicar(empresa, R.id.btn_Agendar_Salvar)
        assertTrue(empresa.isFinishing)
        assertEquals(listOf("14:30", false), listOf(lerBanco("AgendamentoEntrevista/v1/cand1/hora"),
                lerBanco("AgendamentoEntrevista/v1/cand1/confirmada")))

        val candidato = agendamento("cand1", modelo)
        // The date digits come back as dd/MM/yyyy, with the status unconfirmed.
        assertEquals(listOf("12/05/2031", "14:30", "Entrevista não confirmada"),
                intArrayOf(R.id.et_Agendar_Data, R.id.et_Agendar_Hora, R.id.et_Agendar_Status).map { texto(candidato, it) })
        clicar(candidato, R.id.btn_Agendar_Confirmar)
        assertEquals(true, lerBanco("AgendamentoEntrevista/v1/cand1/confirmada"))
        val confirmada = agendamento("cand1", modelo)
        assertEquals("Entrevista confirmada", texto(confirmada, R.id.et_Agendar_Status))
        // Asking to reschedule closes the screen and clears the confirmation.
        clicar(confirmada, R.id.btn_Agendar_SolicitarTroca)
        assertTrue(confirmada.isFinishing)
        assertEquals(false, lerBanco("AgendamentoEntrevista/v1/cand1/confirmada"))
    }
}
