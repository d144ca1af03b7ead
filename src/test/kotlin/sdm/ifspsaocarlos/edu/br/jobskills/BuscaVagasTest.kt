/*
 * Robolectric tests of the vacancy search and the screens that follow it, run on data written
 * straight into the database through banco(). Helpers seed a professional, companies with
 * addresses and offered accessibilities, and vacancies with their mandatory skills. buscar fills
 * the search form, taps Buscar and waits for the distance answer. Each test then follows the
 * screen that opened and checks its text and what was written under MatchVaga/pro. The two
 * percentages compare the professional's needs with the company's offers, and the vacancy's
 * mandatory skills with the professional's skills.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import sdm.ifspsaocarlos.edu.br.jobskills.model.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaCandidatosVagaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaVagasEncontradasActivity

/** Search, accept/reject, my vacancies and the vacancy view, on seeded companies and a professional. */
class BuscaVagasTest : TesteBase() {

    /**
     * Every seeded skill uses this same knowledge area, so only the skill name tells them apart.
     */
    private val area = "1.03.03.00-6 Metodologia e Técnicas da Computação"

    /** The maps service answers on another thread, unseen by esperar(): waits while the screen's progress dialog shows. */
    private fun aguardarProgresso() {
        esperar()
        // Allows at most 50 more waits; once the dialog is gone, the remaining passes do nothing.
        for (i in 1..50) if ((ShadowAlertDialog.getLatestAlertDialog() as? ProgressDialog)?.isShowing == true) esperar()
        esperar()
    }

    private fun endereco(uid: String, cep: String, municipio: String) =
            banco().child("Enderecos/$uid").setValue(Endereco(cep, "Rua Um", "10", "Centro", municipio, "SP"))

    private fun adequacoes(uid: String, vararg nomes: String) = nomes.forEach {
        // Company offers and professional needs share this node shape; the category is fixed and
        // only the name varies.
        banco().child("AdequacoesNecessarias/$uid").push().setValue(AdequacaoNecessaria("Acessibilidade Física", it))
    }

    private fun habilidades(chave: String, vararg nomes: String) = nomes.forEach {
        banco().child("HabilidadeProfissional/$chave").push().setValue(HabilidadeProfissional("1.00.00.00-3 Ciências Exatas e da Terra",
                "1.03.00.00-7 Ciência da Computação", area, it))
    }

    private fun empresa(uid: String, nome: String, cep: String, municipio: String, vararg acessibilidades: String) {
        banco().child("Users/$uid").setValue(Usuario(cnpj = "11.222.333/0001-81", nome = nome, tipoConta = "Empresa"))
        endereco(uid, cep, municipio)
        adequacoes(uid, *acessibilidades)
    }

    /** Writes the vacancy as the company's form does and its mandatory skills as the skills list does; gives its id. */
    private fun vaga(empresa: String, descricao: String, vararg obrigatorias: String, ajuste: Vaga.() -> Unit = {}): String {
        banco().child("Vagas/$empresa").push().setValue(Vaga("11.222.333/0001-81", lerBanco("Users/$empresa/nome").toString(),
                "Efetivo", "Pleno", "TI", descricao, numeroVagas = 2).apply(ajuste))
        // Takes the last key as the new vacancy, relying on push keys sorting in creation order.
        val id = (lerBanco("Vagas/$empresa") as Map<*, *>).keys.last().toString()
        // Mandatory skills live under the vacancy id plus "-obr", not under a user.
        habilidades("$id-obr", *obrigatorias)
        return id
    }

    /** Kotlin is listed twice, as the skills form allows; it still counts once. */
    private fun profissional() {
        // Signs in first, so every screen opened later acts as this professional.
        entrarComo("pro")
        banco().child("Users/pro").setValue(Usuario(nome = "Paula", tipoConta = "Profissional"))
        endereco("pro", "13565-905", "São Carlos")
        adequacoes("pro", "Rampas de acesso", "Piso tátil")
        habilidades("pro", "Kotlin", "Kotlin")
    }

    private fun buscar(km: String, minAcess: String, minProf: String): Activity {
        val tela = abrir(NovasOportunidadesActivity::class.java)
        escrever(tela, R.id.et_BuscaVaga_Km, km)
        escrever(tela, R.id.et_BuscaVaga_MinAcess, minAcess)
        escrever(tela, R.id.et_BuscaVaga_MinProf, minProf)
        tocarBotao(tela, "Buscar")
        aguardarProgresso()
        return tela
    }

    private fun detalhe(tela: Activity) = tela.findViewById<TextView>(R.id.et_Descricao_FragmentVaga).text.toString()

    @Test
    fun buscaFiltraECalculaCompatibilidade() {
        profissional()
        empresa("emp1", "Acme", "14800-060", "Araraquara", "Rampas de acesso", "Rampas de acesso", "Elevador acessível", "Sinalização visual")
        vaga("emp1", "Desenvolvedor", "Kotlin", "Java")
        // Each vacancy from here on fails exactly one rule: closed, not open to applications,
        // already answered, no Kotlin, a 60% accessibility minimum above the 50% it scores, too
        // far away, or a company offering nothing.
        vaga("emp1", "Encerrada", "Kotlin") { encerrada = true }
        vaga("emp1", "Sem candidatura", "Kotlin") { permiteCandidatura = false }
        banco().child("MatchVaga/pro/${vaga("emp1", "Respondida", "Kotlin")}").setValue(false)
        vaga("emp1", "Só Java", "Java")
        vaga("emp1", "Exige acessibilidade", "Kotlin") { minimoCompatibilidadeAcessibilidade = 60.0 }
        empresa("emp2", "Longe", "13083-852", "Campinas", "Rampas de acesso")
        vaga("emp2", "Em Campinas", "Kotlin")
        empresa("emp3", "Sem acesso", "13566-590", "São Carlos")
        vaga("emp3", "Sem acessibilidade", "Kotlin")

        // Worked case: the professional needs ramps and tactile floor, and Acme offers ramps
        // (listed twice, counted once), so 1 of 2 is 50%. The professional has Kotlin but not
        // Java, so competence is also 1 of 2, 50%. Both scores meet the 50 minimums, since
        // equality passes, and 38.2 km meets the 38.2 limit.
        val match = proxima(buscar("38.2", "50", "50")) as MatchVagaActivity
        assertEquals(listOf("Desenvolvedor"), match.vagas.map { it.vaga.descricao })
        assertEquals("Acme", match.findViewById<TextView>(R.id.et_NomeEmpresa_FragmentVaga).text.toString())
        assertEquals("Vaga: Desenvolvedor\nNível: Pleno\nVagas: 2\nLocal: Araraquara/SP\nDistância em Km: 38.2\n\n" +
                "Compatibilidade arquitetônica [50%]\nRampas de acesso - Sim\nPiso tátil - Não\n\n" +
                "Compatibilidade de competência [50%]\nKotlin - Sim\nJava - Não\n\n", detalhe(match))

        // One tenth of a kilometre less drops Desenvolvedor, so no screen opens and a message is
        // shown instead.
        val nada = buscar("38.1", "50", "50")
        assertNull(shadowOf(nada).peekNextStartedActivity())
        assertEquals("Nenhuma vaga encontrada.", mensagem())
    }

    @Test
    fun empresaSemAcessibilidadeEVagaSemObrigatorias() {
        profissional()
        empresa("emp3", "Sem acesso", "13566-590", "São Carlos")
        vaga("emp3", "Auxiliar")
        // Empty fields filter nothing: a 0% accessibility score still passes, and a vacancy
        // without mandatory skills scores 100% competence.
        val match = proxima(buscar("", "", "")) as MatchVagaActivity
        assertEquals("Vaga: Auxiliar\nNível: Pleno\nVagas: 2\nLocal: São Carlos/SP\nDistância em Km: 3\n\n" +
                "Compatibilidade arquitetônica [0%]\nRampas de acesso - Não\nPiso tátil - Não\n\n" +
                "Compatibilidade de competência [100%]\n\n", detalhe(match))

        // Both of these searches end empty for the same lone vacancy, which is 3 km away.
        buscar("2,5", ".", "")
        assertEquals("Nenhuma vaga encontrada.", mensagem())
        buscar("", "", "1")
        assertEquals("Nenhuma vaga encontrada.", mensagem())

        // A search whose screen is destroyed before the answer arrives must open nothing.
        val fechada = Robolectric.buildActivity(NovasOportunidadesActivity::class.java).setup()
        fechada.get().buscar(fechada.get().window.decorView)
        fechada.pause().stop().destroy()
        aguardarProgresso()
        assertNull(shadowOf(fechada.get()).peekNextStartedActivity())
    }

    @Test
    fun aceitarRejeitarVerDepois() {
        profissional()
        empresa("emp1", "Acme", "13566-590", "São Carlos", "Rampas de acesso")
        // Three vacancies, shown one at a time in creation order.
        val (a, b, c) = listOf("Primeira", "Segunda", "Terceira").map { vaga("emp1", it, "Kotlin") }
        val match = proxima(buscar("", "", "")) as MatchVagaActivity
        assertTrue(detalhe(match).startsWith("Vaga: Primeira"))
        // Aceitar stores true, Ver depois stores nothing and moves on, and Rejeitar stores false;
        // answering the last vacancy closes the screen.
        tocarBotao(match, "Aceitar")
        assertTrue(detalhe(match).startsWith("Vaga: Segunda"))
        tocarBotao(match, "Ver depois")
        assertTrue(detalhe(match).startsWith("Vaga: Terceira"))
        assertFalse(match.isFinishing)
        tocarBotao(match, "Rejeitar")
        assertTrue(match.isFinishing)
        assertEquals(mapOf(a to true, c to false), lerBanco("MatchVaga/pro"))
        assertNull(lerBanco("MatchVaga/pro/$b"))
    }

    @Test
    fun minhasVagasAbremAVagaComPerfilEAgendamento() {
        profissional()
        empresa("emp1", "Acme", "13566-590", "São Carlos", "Rampas de acesso", "Piso tátil", "Elevador acessível")
        val aceita = vaga("emp1", "Desenvolvedor", "Kotlin")
        banco().child("MatchVaga/pro/$aceita").setValue(true)
        banco().child("MatchVaga/pro/${vaga("emp1", "Rejeitada", "Kotlin")}").setValue(false)

        val lista = abrir(ListaVagasEncontradasActivity::class.java)
        val listView = lista.findViewById<ListView>(R.id.listView_ListaVagasEncontradas)
        // Only the accepted vacancy is listed; the rejected one is left out.
        assertEquals(1, listView.childCount)
        assertEquals("Acme\nDesenvolvedor\n", listView.getChildAt(0).findViewById<TextView>(R.id.tv_menuListRow).text.toString())
        assertEquals(1, semDesenhar(ListaVagasEncontradasActivity::class.java).findViewById<ListView>(R.id.listView_ListaVagasEncontradas).count)
        shadowOf(listView).performItemClick(0)
        aguardarProgresso()
        val tela = proxima(lista) as VisualizarVagaActivity
        // The company offers both of the professional's needs here, hence 100% on both lines.
        assertEquals("Vaga: Desenvolvedor\nNível: Pleno\nVagas: 2\nLocal: São Carlos/SP\nDistância em Km: 3\n\n" +
                "Compatibilidade arquitetônica [100%]\nRampas de acesso - Sim\nPiso tátil - Sim\n\n" +
                "Compatibilidade de competência [100%]\nKotlin - Sim\n\n", detalhe(tela))
        assertEquals("Perfil da Empresa", tela.findViewById<TextView>(R.id.btn_AbrirPerfil).text.toString())
        // Viewed by the professional, the profile button leads to the company's public view, keyed
        // by its uid.
        clicar(tela, R.id.btn_AbrirPerfil)
        val perfil = shadowOf(tela).nextStartedActivity
        assertEquals(VisaoPublicaEmpresaActivity::class.java.name, perfil.component!!.className)
        assertEquals("emp1", perfil.getStringExtra(VisaoPublicaEmpresaActivity.VISAO_PUBLICA_EMPRESA_EXTRA))
        // The interview screen receives the accepted vacancy, carrying its id.
        tocarBotao(tela, "Agendamento da entrevista")
        val agenda = proxima(tela) as AgendarEntrevistaActivity
        assertEquals(aceita, agenda.entrevista!!.vaga!!.id)
    }

    @Test
    fun empresaVeAVagaComOCandidato() {
        profissional()
        empresa("emp1", "Acme", "13566-590", "São Carlos", "Rampas de acesso", "Rampas de acesso", "Elevador acessível")
        val id = vaga("emp1", "Desenvolvedor", "Kotlin", "Java")
        banco().child("MatchVaga/pro/$id").setValue(true)
        // Same seeds and scores as the first test, now seen by the company from its candidate
        // list; here the profile button leads to the professional's public view.
        entrarComo("emp1")
        val lista = abrir(ListaCandidatosVagaActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                ListaCandidatosVagaActivity::class.java).putExtra(ListaCandidatosVagaActivity.LISTA_CANDIDATOS_VAGA, id))
        shadowOf(lista.findViewById<ListView>(R.id.listView_ListaCandidatosVaga)).performItemClick(0)
        aguardarProgresso()
        val tela = proxima(lista) as VisualizarVagaActivity
        assertTrue(detalhe(tela).contains("Compatibilidade arquitetônica [50%]\nRampas de acesso - Sim\nPiso tátil - Não\n"))
        assertTrue(detalhe(tela).contains("Compatibilidade de competência [50%]\nKotlin - Sim\nJava - Não\n"))
        assertEquals("Perfil do Usuário", tela.findViewById<TextView>(R.id.btn_AbrirPerfil).text.toString())
        clicar(tela, R.id.btn_AbrirPerfil)
        val perfil = shadowOf(tela).nextStartedActivity
        assertEquals(VisaoPublicaActivity::class.java.name, perfil.component!!.className)
        assertEquals("pro", perfil.getStringExtra(VisaoPublicaActivity.VISAO_PUBLICA_EXTRA))
    }
}
