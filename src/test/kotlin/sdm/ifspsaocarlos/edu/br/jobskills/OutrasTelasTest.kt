/*
 * Exercises the student registration and evaluation flow, the paged "Quem sou eu?" screen, screens
 * that only show a title, and the message screen's result code. Each test opens a screen and then
 * follows the intent it starts. Accessibility preferences written before a screen opens are
 * expected to colour its window.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Discente
import sdm.ifspsaocarlos.edu.br.jobskills.view.MensagemActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.QuemSouActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.*
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaDiscentesActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaTokenActivity

/** The students' screens, "Quem sou eu?" and the screens that only show a title or a message. */
class OutrasTelasTest : TesteBase() {

    /**
     * A getter, so each use asks for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun discentes() {
        val lista = abrir(ListaDiscentesActivity::class.java)
        assertEquals("Discentes", lista.title)
        tocarBotao(lista, "Adicionar")
        val cadastro = proxima(lista)
        assertTrue(cadastro is CadastroDiscentesActivity)
        // A new student hides the evaluate button, and saving goes straight to an evaluation
        // screen that has no student.
        assertEquals(View.GONE, cadastro.findViewById<View>(R.id.btn_AvaliarDiscente).visibility)
        tocarBotao(cadastro, "Salvar")
        val avaliacao = proxima(cadastro) as AvaliacaoDiscenteActivity
        assertEquals("Avaliação do Discente", avaliacao.title)
        assertNull(avaliacao.currentDiscente)

        val ana = Discente("SC123", "Ana", "uid-ana")
        // Opening with a Discente extra shows the evaluate button. Saving then starts nothing, and
        // the evaluate button passes on a student equal to the one given.
        val comAluno = abrir(CadastroDiscentesActivity::class.java, Intent(app, CadastroDiscentesActivity::class.java)
                .putExtra(CadastroDiscentesActivity.CADASTRO_DISCENTES_EXTRA, ana))
        assertEquals(View.VISIBLE, comAluno.findViewById<View>(R.id.btn_AvaliarDiscente).visibility)
        tocarBotao(comAluno, "Salvar")
        assertNull(shadowOf(comAluno).peekNextStartedActivity())
        clicar(comAluno, R.id.btn_AvaliarDiscente)
        assertEquals(ana, (proxima(comAluno) as AvaliacaoDiscenteActivity).currentDiscente)
    }

    @Test
    fun quemSouEu() {
        val titulos = listOf("Quem sou eu?", "Por quê sou tão 'simples'?", "Equipe", "Equipe executora - Desenvolvimento",
                "Equipe executora - Acessibilidade", "Colaboradores", "Apoio")
        val tela = abrir(QuemSouActivity::class.java)
        val avancar = tela.findViewById<TextView>(R.id.btn_QuemSou_Avancar)
        // Each of the seven pages shows its title with "Avançar". After the last page the title
        // view is gone and the button reads "Fechar".
        for (titulo in titulos) {
            assertEquals(titulo, tela.findViewById<TextView>(R.id.tv_titulo_quemsoueu1).text.toString())
            assertEquals("Avançar", avancar.text.toString())
            clicar(tela, R.id.btn_QuemSou_Avancar)
        }
        assertNull(tela.findViewById<View>(R.id.tv_titulo_quemsoueu1))
        assertEquals("Fechar", avancar.text.toString())
        // From the closing page, Voltar returns to "Apoio". The button then reaches the closing
        // page again, and only the next press finishes.
        tocarBotao(tela, "Voltar")
        assertEquals("Apoio", tela.findViewById<TextView>(R.id.tv_titulo_quemsoueu1).text.toString())
        clicar(tela, R.id.btn_QuemSou_Avancar)
        assertFalse(tela.isFinishing)
        clicar(tela, R.id.btn_QuemSou_Avancar)
        assertTrue(tela.isFinishing)

        val outra = abrir(QuemSouActivity::class.java)
        // On the first page, Voltar finishes the screen.
        tocarBotao(outra, "Voltar")
        assertTrue(outra.isFinishing)
    }

    @Test
    fun telasDeTituloComAcessibilidade() {
        // Stores blackout on with size 30 before opening. Each title screen must then draw a
        // chumbo background.
        PreferencesHelper(app).configuracoesAcessibilidade = AdaptacoesApp(true, 30f)
        val chumbo = app.resources.getColor(R.color.chumbo)
        mapOf(ListaTokenActivity::class.java to "Gerenciar Tokens",
                MinhasEntrevistasActivity::class.java to "Minhas Entrevistas",
                EntrevistasAgendadasActivity::class.java to "Entrevistas Agendadas",
                EntrevistasConcluidasActivity::class.java to "Entrevistas Concluídas",
                EntrevistasConvitesActivity::class.java to "Convites para Entrevistas").forEach { (classe, titulo) ->
            val tela = abrir(classe)
            assertEquals(titulo, tela.title)
            // The cast fails unless the window background is a plain ColorDrawable.
            assertEquals(chumbo, (tela.window.decorView.background as ColorDrawable).color)
        }
    }

    @Test
    fun mensagemVoltaComResult() {
        val intent = Intent(app, MensagemActivity::class.java).putExtra(MensagemActivity.MENSAGEM_EXTRA, "Cadastro feito")
        val tela = abrir(MensagemActivity::class.java, intent)
        assertEquals("Cadastro feito", tela.findViewById<TextView>(R.id.et_Mensagem).text.toString())
        // Both the Voltar button and the system back finish with MensagemActivity.RESULT as the
        // result code.
        tocarBotao(tela, "Voltar")
        assertTrue(tela.isFinishing)
        assertEquals(MensagemActivity.RESULT, shadowOf(tela).resultCode)

        val outra = abrir(MensagemActivity::class.java, intent)
        outra.onBackPressed()
        assertTrue(outra.isFinishing)
        assertEquals(MensagemActivity.RESULT, shadowOf(outra).resultCode)
    }
}
