/*
 * Drives the user's profile screens under Robolectric and checks what they show and what they
 * write to the database. Each test signs in a uid, seeds the database, opens a screen, types and
 * clicks, then checks the dialog text, the fields or what lerBanco reads back. The list-and-form
 * sections share one path: novo clicks Adicionar and opens the started form, editar does the same
 * from the list's first row, salvar clicks Salvar and returns the latest dialog message, and
 * linhas reopens the list to read its rows. Every click is followed by esperar, so database
 * callbacks and posted work finish before the assertions run.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import sdm.ifspsaocarlos.edu.br.jobskills.R.id.*
import sdm.ifspsaocarlos.edu.br.jobskills.model.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.*
import java.text.SimpleDateFormat

/** The user's profile screens and the rules under them. */
class PerfilTest : TesteBase() {

    /**
     * Returns a String rather than the view's CharSequence, so assertEquals can compare it with
     * string literals.
     */
    private fun Activity.t(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The spinner's adapter item as it is, such as "Graduação", compared directly with the
     * expected string.
     */
    private fun Activity.sel(id: Int) = findViewById<Spinner>(id).selectedItem
    /**
     * Writes the pairs in order through escrever, which sets the text directly; the fields' masks
     * still reformat it, as the phone checks below show.
     */
    private fun Activity.w(vararg campos: Pair<Int, String>) = campos.forEach { escrever(this, it.first, it.second) }
    /**
     * Depth-first walk in pre-order: the view itself, then each child's whole subtree in child
     * order.
     */
    private fun vistas(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)
            ?.let { g -> (0 until g.childCount).asSequence().flatMap { vistas(g.getChildAt(it)) } } ?: emptySequence())
    /**
     * The first ListView found in the window; first() throws if the screen has none.
     */
    private fun lista(tela: Activity) = vistas(tela.window.decorView).filterIsInstance<ListView>().first()
    /**
     * Each row is compared through its item's toString, such as "[Graduação] Computação".
     */
    private fun itens(v: AdapterView<*>) = (0 until v.count).map { v.getItemAtPosition(it).toString() }
    /**
     * Opens a new instance on every call, so the rows reflect the database after the latest save
     * or delete.
     */
    private fun linhas(classe: Class<out Activity>) = itens(lista(abrir(classe)))
    /**
     * Push keys are unknown to the test, so this takes the node's only child; single() throws if
     * it has none or several.
     */
    private fun unico(caminho: String) = (lerBanco(caminho) as Map<*, *>).values.single() as Map<*, *>
    /**
     * Prefixes day 1, so "03/2019" parses to the first of March 2019 in the default time zone; its
     * millis are compared with the stored value.
     */
    private fun mesAno(texto: String) = SimpleDateFormat("dd/MM/yyyy").parse("01/$texto")

    /** The forms' buttons have no id: clicks the one showing [rotulo]. */
    private fun botao(tela: Activity, rotulo: String) {
        // first throws if no button shows the label, which fails the test at the click.
        vistas(tela.window.decorView).filterIsInstance<Button>().first { it.text == rotulo }.performClick()
        esperar()
    }

    /**
     * If saving shows no dialog, this returns the text of the latest earlier dialog, or null if
     * none was ever shown.
     */
    private fun salvar(tela: Activity): String? = botao(tela, "Salvar").let { mensagem() }
    /**
     * The form is built from the intent the list recorded on Adicionar, so any extras it carries
     * reach the form.
     */
    private fun novo(classe: Class<out Activity>): Activity = abrir(classe).let { botao(it, "Adicionar"); proxima(it) }

    /**
     * Clicking with the adapter's own view for row 0 fires the list's item listener, so editar
     * always opens the first row.
     */
    private fun editar(classe: Class<out Activity>): Activity =
            abrir(classe).also { t -> lista(t).run { performItemClick(adapter.getView(0, null, this), 0, 0) } }.let { proxima(it) }

    /** Leaves the screen for another app and comes back to it. */
    private fun voltar(tela: Activity) = InstrumentationRegistry.getInstrumentation().run {
        // Takes the same instance through the whole background-and-return sequence; the tests then
        // check that unsaved typed text is not overwritten on resume.
        callActivityOnPause(tela); callActivityOnStop(tela); callActivityOnRestart(tela); callActivityOnStart(tela); callActivityOnResume(tela)
    }.also { esperar() }

    /**
     * esperar runs the selection's queued work, such as reloading a dependent spinner, before the
     * next step.
     */
    private fun selecionar(tela: Activity, id: Int, i: Int) = tela.findViewById<Spinner>(id).setSelection(i).also { esperar() }

    /** The CEP answer comes back on an OkHttp thread. */
    private fun esperarAte(condicao: () -> Boolean) {
        // Ten-second cap; if the condition never holds the loop just ends and the next assertion
        // reports the failure.
        val fim = System.currentTimeMillis() + 10000
        // esperar alone can return before the network reply, since it only watches the main
        // looper.
        while (!condicao() && System.currentTimeMillis() < fim) esperar()
    }

    @Test
    fun dadosPessoais() {
        // Screens read the signed-in uid when they open, so it must be set first.
        entrarComo("u1")
        banco().child("Users/u1").setValue(mapOf("nome" to "Ana", "email" to "ana@x.com"))
        var tela = abrir(DadosPessoaisActivity::class.java)
        assertEquals("ana@x.com", tela.t(et_Email_DadosPessoais))
        // The e-mail field is read-only; a tap only shows this warning.
        clicar(tela, et_Email_DadosPessoais)
        assertEquals("Atenção! O campo e-mail não é editável.", mensagem())

        // The commercial number has one digit too many; the mask keeps "(16)3333-5555" and drops
        // the extra one.
        tela.w(et_TelefoneCelular_DadosPessoais to "16991234567", et_TelefoneComercial_DadosPessoais to "16 3333-55559")
        assertEquals("(16)99123-4567", tela.t(et_TelefoneCelular_DadosPessoais))
        assertEquals("(16)3333-5555", tela.t(et_TelefoneComercial_DadosPessoais))
        // A name of only spaces is rejected like an empty one, and the stored name stays as it
        // was.
        tela.w(et_Nome_DadosPessoais to "  ")
        assertEquals("Informe o nome.", salvar(tela))
        assertEquals("Ana", lerBanco("Users/u1/nome"))

        tela.w(et_Nome_DadosPessoais to "Ana Souza")
        // The typed but unsaved name must survive leaving and returning.
        voltar(tela)
        assertEquals("Ana Souza", tela.t(et_Nome_DadosPessoais))
        salvar(tela)
        // A successful save finishes the screen, and the read-only e-mail is left as stored.
        assertTrue(tela.isFinishing)
        assertEquals("ana@x.com", lerBanco("Users/u1/email"))
        // A fresh screen loads from the database, so this proves the save reached it.
        tela = abrir(DadosPessoaisActivity::class.java)
        assertEquals("Ana Souza", tela.t(et_Nome_DadosPessoais))
        assertEquals("(16)3333-5555", tela.t(et_TelefoneComercial_DadosPessoais))
    }

    @Test
    fun endereco() {
        entrarComo("u1")
        banco().child("Users/u1").setValue(mapOf("nome" to "Ana"))
        var tela = abrir(EnderecoActivity::class.java)
        tela.w(et_Cep_Endereco to "99999-999")
        clicar(tela, btn_BuscarCep_Endereco)
        // The reply comes from another thread, so this polls for the dialog instead of checking at
        // once.
        esperarAte { mensagem() != null }
        assertEquals("CEP não encontrado.", mensagem())

        tela.w(et_Cep_Endereco to "13566590")
        clicar(tela, btn_BuscarCep_Endereco)
        // Waits for the municipality field as the sign that the lookup reply has been applied.
        esperarAte { tela.t(et_Municipio_Endereco).isNotEmpty() }
        // The eight typed digits come back formatted as "13566-590", and the state goes into the
        // spinner.
        assertEquals(listOf("13566-590", "Avenida Trabalhador São-carlense", "Parque Arnold Schimidt", "São Carlos", "SP"),
                listOf(et_Cep_Endereco, et_Logradouro_Endereco, et_Bairro_Endereco, et_Municipio_Endereco).map { tela.t(it) }
                        + tela.sel(spinnerUf_Endereco))
        tela.w(et_Numero_Endereco to "400")
        clicar(tela, btn_Salvar_Endereco)
        assertTrue(tela.isFinishing)
        tela = abrir(EnderecoActivity::class.java)
        assertEquals(listOf("400", "SP"), listOf(tela.t(et_Numero_Endereco), tela.sel(spinnerUf_Endereco)))
        // The public view puts the address on three lines: street and number, district and CEP,
        // city/state.
        assertEquals("Avenida Trabalhador São-carlense, 400\nParque Arnold Schimidt, 13566-590\nSão Carlos/SP",
                abrir(VisaoPublicaActivity::class.java).t(tvEndereco))
    }

    @Test
    fun formacaoAcademica() {
        entrarComo("u1")
        val l = ListaInformacoesAcademicasActivity::class.java
        // Validation runs in order: institution first, then course.
        var form = novo(l)
        assertEquals("Informe a instituição de ensino.", salvar(form))
        form.w(et_InstituicaoDeEnsino_InformacoesAcademicas to "IFSP")
        assertEquals("Informe o nome do curso.", salvar(form))
        // Dates are typed as MMyyyy digits; here the end month comes before the start month.
        form.w(et_NomeDoCurso_InformacoesAcademicas to "Computação", et_Inicio_InformacoesAcademicas to "062020",
                et_Termino_InformacoesAcademicas to "052020")
        selecionar(form, spinnerGrauFormacao, 1)
        // The rejected save also clears the end field and writes nothing to the database.
        assertEquals("O término não pode ser menor que o início!", salvar(form))
        assertEquals("", form.t(et_Termino_InformacoesAcademicas))
        assertNull(lerBanco("InformacoesAcademicas/u1"))

        val periodo = form.findViewById<TextView>(et_Periodo_InformacoesAcademicas)
        val termino = form.findViewById<TextView>(et_Termino_InformacoesAcademicas)
        // Period and end date exclude each other: filling one disables the other.
        periodo.text = "3"
        assertFalse(termino.isEnabled)
        periodo.text = ""
        termino.text = "062020"
        assertFalse(periodo.isEnabled)
        salvar(form)
        assertEquals(listOf("[Graduação] Computação"), linhas(l))

        form = editar(l)
        // Editing loads the spinner back and shows the end date as MM/yyyy.
        assertEquals(listOf("Graduação", "06/2020"), listOf(form.sel(spinnerGrauFormacao), form.t(et_Termino_InformacoesAcademicas)))
        form.w(et_NomeDoCurso_InformacoesAcademicas to "Ciência da Computação")
        voltar(form)
        assertEquals("Ciência da Computação", form.t(et_NomeDoCurso_InformacoesAcademicas))
        salvar(form)
        assertEquals(listOf("[Graduação] Ciência da Computação"), linhas(l))
        clicar(editar(l), btn_Excluir_InformacoesAcademicas)
        assertEquals(emptyList<String>(), linhas(l))
    }

    @Test
    fun historicoProfissional() {
        entrarComo("u1")
        val l = ListaHistoricoProfissionalActivity::class.java
        var form = novo(l)
        // The company name is checked before the date order.
        form.w(et_Entrada_HistoricoProfissional to "032019", et_Saida_HistoricoProfissional to "022019")
        assertEquals("Informe o nome da empresa.", salvar(form))
        form.w(et_NomeEmpresa_HistoricoProfissional to "Acme")
        assertEquals("A saída não pode ser menor que o início!", salvar(form))
        assertNull(lerBanco("ExperienciaProfissional/u1"))
        form.w(et_NomeCargo_HistoricoProfissional to "Dev", et_Saida_HistoricoProfissional to "032019")
        // Index 1 of the type spinner shows as "Efetivo" in the row below.
        selecionar(form, spinnerTipoExperienciaProfissional, 1)
        salvar(form)
        assertEquals(listOf("[Efetivo] Acme - Dev"), linhas(l))

        form = editar(l)
        assertEquals("03/2019", form.t(et_Entrada_HistoricoProfissional))
        form.w(et_NomeCargo_HistoricoProfissional to "Analista")
        voltar(form)
        assertEquals("Analista", form.t(et_NomeCargo_HistoricoProfissional))
        salvar(form)
        // The entry month is stored as the epoch millis of its first day.
        assertEquals(mesAno("03/2019").time, unico("ExperienciaProfissional/u1")["entrada"])
        clicar(editar(l), btn_Excluir_HistoricoProfissional)
        assertEquals(emptyList<String>(), linhas(l))
    }

    @Test
    fun adequacoesNecessarias() {
        entrarComo("u1")
        val l = ListaAdequacoesNecessariasActivity::class.java
        var form = novo(l)
        // Index 0 of the category spinner is the prompt, so saving with it is rejected.
        assertEquals("Selecione uma categoria.", salvar(form))
        selecionar(form, spinnerCategoria, 2)
        // Choosing category 2 reloads the adaptations spinner with that category's options, behind
        // its own prompt.
        assertEquals(listOf("Selecione uma adaptação", "Intérprete de Libras", "Sinalização em Braille"),
                itens(form.findViewById<Spinner>(spinnerAdaptacoes)).take(3))
        assertEquals("Selecione uma adaptação.", salvar(form))
        selecionar(form, spinnerAdaptacoes, 1)
        form.w(et_Observacoes to "Em reuniões")
        salvar(form)
        assertEquals(listOf("[Comunicação] Intérprete de Libras"), linhas(l))

        form = editar(l)
        assertEquals(listOf("Comunicação", "Intérprete de Libras", "Em reuniões"),
                listOf(form.sel(spinnerCategoria), form.sel(spinnerAdaptacoes), form.t(et_Observacoes)))
        // Changing only the adaptation updates the same row instead of adding one.
        selecionar(form, spinnerAdaptacoes, 2)
        salvar(form)
        assertEquals(listOf("[Comunicação] Sinalização em Braille"), linhas(l))
        clicar(editar(l), btnExcluirAdequacao)
        // Deleting the only item removes the user's whole node, so it reads as null.
        assertNull(lerBanco("AdequacoesNecessarias/u1"))
    }

    @Test
    fun visaoPublica() {
        banco().child("Users/u2").setValue(mapOf("nome" to "Bia", "email" to "b@x.com", "celular" to "(16)99123-4567"))
        banco().child("Enderecos/u2").setValue(Endereco("01001-000", "Praça da Sé", "1", "Sé", "São Paulo", "SP"))
        // push gives each item its own key, so each section lists every seeded item.
        mapOf("InformacoesAcademicas" to listOf(InformacaoAcademica("Técnico", "Etec", "TI", mesAno("02/2015"), mesAno("12/2016")),
                InformacaoAcademica("Graduação", "IFSP", "BCC", mesAno("02/2018"), periodo = 5)),
                "ExperienciaProfissional" to listOf(ExperienciaProfissional("Acme", "Dev", "Estágio", "SP", "Araraquara",
                        mesAno("03/2017"), mesAno("02/2018"), "Testes"), ExperienciaProfissional("Beta", "Analista", "Efetivo", "SP", "Campinas", mesAno("03/2019"))),
                "HabilidadeProfissional" to listOf(HabilidadeProfissional("Exatas", "Computação", "Software", "Kotlin")),
                "AdequacoesNecessarias" to listOf(AdequacaoNecessaria("Comunicação", "Intérprete de Libras", "Em reuniões"))
        ).forEach { (no, valores) -> valores.forEach { banco().child("$no/u2").push().setValue(it) } }
        // An ongoing course shows "Cursando o N período" and an ongoing job "Emprego atual"; items
        // are separated by a blank line.
        val esperado = listOf("Bia\nb@x.com\nCelular: (16)99123-4567", "Praça da Sé, 1\nSé, 01001-000\nSão Paulo/SP",
                "Técnico - Etec\nTI\n02/2015 - 12/2016\n\nGraduação - IFSP\nBCC\n02/2018 - Cursando o 5 período",
                "Estágio - Acme\nDev\nAraraquara/SP\n03/2017 - 02/2018\nAtribuições: Testes\n\nEfetivo - Beta\nAnalista\nCampinas/SP\n03/2019 - Emprego atual",
                "Kotlin", "Intérprete de Libras\nObservações: Em reuniões")
        val ids = listOf(tvDadosPessoais, tvEndereco, tvInformacoesAcademicas, tvHistoricoProfissional,
                tvHabilidadesProfissionais, tvAdequacoesNecessarias)

        val v = VisaoPublicaActivity::class.java
        // With no extra, the screen shows the signed-in user's own profile.
        entrarComo("u2")
        val propria = abrir(v)
        assertEquals(esperado, ids.map { propria.t(it) })
        entrarComo("u1")
        // With VISAO_PUBLICA_EXTRA set, the screen shows that uid even though another user is
        // signed in.
        val outra = abrir(v, Intent(RuntimeEnvironment.getApplication(), v).putExtra(VisaoPublicaActivity.VISAO_PUBLICA_EXTRA, "u2"))
        assertEquals(esperado, ids.map { outra.t(it) })
    }
}
