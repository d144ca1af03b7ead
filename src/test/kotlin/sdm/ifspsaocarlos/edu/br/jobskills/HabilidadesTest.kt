/*
 * Drives the professional-skill form through its four chained spinners. It checks that each
 * level's choices depend on the level above, that a skill typed in the dialog joins the pool of
 * the chosen level-3 area, and that saving writes one record under the user's uid. The niveis
 * array fixes the spinner order, and the helpers read and set spinners by their item text, so a
 * test picks a level before it asserts on the next one. The tests cover adding through the list,
 * editing and deleting existing records by key, and the validation message shown for each missing
 * level.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.HabilidadesProfissionaisActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaHabilidadesProfissionaisActivity

/** The professional's skills, through the CAPES areas 1 → 2 → 3 and the skills of that area. */
class HabilidadesTest : TesteBase() {

    /**
     * Spinner ids in hierarchy order: index 0 is the great area, 1 and 2 the lower CAPES levels,
     * and 3 the skill. The tests index into this array instead of naming the ids.
     */
    private val niveis = intArrayOf(R.id.spinnerAreasEmpresasAcessoveis, R.id.spinnerCapes2, R.id.spinnerCapes3, R.id.spinnerMinhaHabilidade)

    /**
     * Reads every adapter entry as text, the placeholder row included, so each expected list
     * begins with its "Selecione..." entry.
     */
    private fun itens(tela: Activity, id: Int): List<String> {
        val adapter = tela.findViewById<Spinner>(id).adapter
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /**
     * The current selection of all four levels, in niveis order, as compared against a record's
     * four fields.
     */
    private fun escolhidos(tela: Activity) = niveis.map { tela.findViewById<Spinner>(it).selectedItem.toString() }

    /**
     * Selects by visible text, so the text must already be in the list, then waits so the next
     * level's list is rebuilt before the caller reads it.
     */
    private fun escolher(tela: Activity, id: Int, texto: String) {
        tela.findViewById<Spinner>(id).setSelection(itens(tela, id).indexOf(texto))
        esperar()
    }

    /**
     * Opens the new-skill dialog, types nome into its field and confirms. The callers then expect
     * the name in the skill spinner, selected, and stored in the area's pool.
     */
    private fun novaHabilidade(tela: Activity, nome: String) {
        tocarBotao(tela, "Nova Habilidade")
        val dialogo = ShadowAlertDialog.getLatestAlertDialog()
        dialogo.findViewById<EditText>(R.id.editText).setText(nome)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperar()
    }

    /** The message the click shows (a new dialog each time). */
    private fun aviso(tela: Activity, botao: String): String? {
        // Clearing the recorded dialogs first means the message read afterwards cannot come from
        // an earlier click.
        ShadowAlertDialog.reset()
        tocarBotao(tela, botao)
        return mensagem()
    }

    /**
     * All skills saved for uid-1, keyed by push key. An absent node becomes an empty map, so a
     * test can compare it with emptyMap.
     */
    private fun salvas() = (lerBanco("HabilidadeProfissional/uid-1") as Map<*, *>?).orEmpty()

    /** Each level-3 area has its own pool, keyed by its whole path. */
    private val pool = "HabilidadesPorAreaCapes/Ciências Exatas e da Terra|Ciência da Computação|Sistemas de Computação"

    @Test
    fun cadastrarPelaLista() {
        entrarComo("uid-1")
        // Seeds the pool of the level-3 area chosen below, so its skill spinner starts with
        // Kotlin.
        banco().child(pool).push().setValue("Kotlin")
        val lista = abrir(ListaHabilidadesProfissionaisActivity::class.java)
        tocarBotao(lista, "Adicionar")
        val tela = proxima(lista) as HabilidadesProfissionaisActivity

        // Level 0 lists the great areas after the placeholder, and each lower level holds only the
        // children of the choice above it; for example, Ciência da Computação gives four subareas.
        assertEquals(listOf("Selecione uma área", "Ciências Exatas e da Terra", "Engenharias", "Ciências da Saúde",
                "Ciências Sociais Aplicadas", "Ciências Humanas"), itens(tela, niveis[0]))
        escolher(tela, niveis[0], "Ciências Exatas e da Terra")
        assertEquals(listOf("Selecione uma área", "Matemática", "Probabilidade e Estatística", "Ciência da Computação"), itens(tela, niveis[1]))
        escolher(tela, niveis[1], "Ciência da Computação")
        assertEquals(listOf("Selecione uma área", "Teoria da Computação", "Matemática da Computação",
                "Metodologia e Técnicas da Computação", "Sistemas de Computação"), itens(tela, niveis[2]))
        // A level-3 area with an empty pool still enables the skill spinner. Switching to Sistemas
        // de Computação then loads that area's pool.
        escolher(tela, niveis[2], "Teoria da Computação")
        assertTrue(tela.findViewById<Spinner>(niveis[3]).isEnabled)
        escolher(tela, niveis[2], "Sistemas de Computação")
        assertEquals(listOf("Selecione uma habilidade", "Kotlin"), itens(tela, niveis[3]))

        // A new name is appended after the existing ones, selected, and pushed to the same pool,
        // so the pool reads back in push order.
        novaHabilidade(tela, "Redes")
        assertEquals(listOf("Selecione uma habilidade", "Kotlin", "Redes"), itens(tela, niveis[3]))
        assertEquals("Redes", escolhidos(tela)[3])
        assertEquals(listOf("Kotlin", "Redes"), (lerBanco(pool) as Map<*, *>).values.toList())

        // Saving finishes the form and stores the four chosen levels as one record. The reopened
        // list shows only the skill name.
        tocarBotao(tela, "Salvar")
        assertTrue(tela.isFinishing)
        assertEquals(listOf(mapOf("areaCapes1" to "Ciências Exatas e da Terra", "areaCapes2" to "Ciência da Computação",
                "areaCapes3" to "Sistemas de Computação", "habilidade" to "Redes")), salvas().values.toList())
        val listView = abrir(ListaHabilidadesProfissionaisActivity::class.java).findViewById<ListView>(R.id.listView_HabilidadesProfissionais)
        assertEquals(listOf("Redes"), (0 until listView.count).map { listView.getItemAtPosition(it) })
    }

    @Test
    fun editarEExcluir() {
        entrarComo("uid-1")
        banco().child(pool).push().setValue("Kotlin")
        banco().child(pool).push().setValue("Redes")
        // Fixed keys k0 and k1 let the test check that editing keeps the key and that deleting
        // removes only the touched record.
        banco().child("HabilidadeProfissional/uid-1/k0").setValue(HabilidadeProfissional("Engenharias", "Engenharia Civil", "Estruturas", "Aço"))
        banco().child("HabilidadeProfissional/uid-1/k1").setValue(HabilidadeProfissional("Ciências Exatas e da Terra",
                "Ciência da Computação", "Sistemas de Computação", "Redes"))
        val lista = abrir(ListaHabilidadesProfissionaisActivity::class.java)
        val listView = lista.findViewById<ListView>(R.id.listView_HabilidadesProfissionais)
        // Position 1 is the k1 record. The form opens with its four levels already selected and
        // the lower spinners filled for that path.
        listView.performItemClick(listView.getChildAt(1), 1, 1)
        val tela = proxima(lista)
        assertEquals(listOf("Ciências Exatas e da Terra", "Ciência da Computação", "Sistemas de Computação", "Redes"), escolhidos(tela))
        assertEquals(listOf("Selecione uma área", "Teoria da Computação", "Matemática da Computação",
                "Metodologia e Técnicas da Computação", "Sistemas de Computação"), itens(tela, niveis[2]))
        assertEquals(listOf("Selecione uma habilidade", "Kotlin", "Redes"), itens(tela, niveis[3]))

        // Changing only the skill and saving overwrites k1 in place rather than pushing a new key.
        escolher(tela, niveis[3], "Kotlin")
        tocarBotao(tela, "Salvar")
        assertEquals(listOf("k0", "k1"), salvas().keys.toList())
        assertEquals("Kotlin", lerBanco("HabilidadeProfissional/uid-1/k1/habilidade"))

        // Clicking the same row again opens a form with the delete button visible. Deleting
        // finishes that form and leaves only k0.
        listView.performItemClick(listView.getChildAt(1), 1, 1)
        val outra = proxima(lista)
        assertEquals(View.VISIBLE, outra.findViewById<View>(R.id.btnExcluirHabilidadeProfissional).visibility)
        tocarBotao(outra, "Excluir")
        assertTrue(outra.isFinishing)
        assertEquals(listOf("k0"), salvas().keys.toList())
    }

    @Test
    fun cadaNivelObrigatorio() {
        entrarComo("uid-1")
        val tela = abrir(HabilidadesProfissionaisActivity::class.java)
        // A form opened without a record hides the delete button.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.btnExcluirHabilidadeProfissional).visibility)
        val areas = listOf("Ciências Humanas", "Educação", "Tópicos Específicos de Educação")
        val mensagens = listOf("Selecione a grande área.", "Selecione a área.", "Selecione a subárea.")
        // For each level, both buttons report the first missing level, and the message moves on
        // only once that level is chosen. areas[i] exists only among the options of areas[i-1], so
        // the order matters.
        for (i in 0..2) {
            assertEquals(mensagens[i], aviso(tela, "Nova Habilidade"))
            assertEquals(mensagens[i], aviso(tela, "Salvar"))
            escolher(tela, niveis[i], areas[i])
        }
        // A blank name adds nothing to the skill spinner, so saving still asks for a skill and
        // nothing is written.
        novaHabilidade(tela, " ")
        assertEquals(listOf("Selecione uma habilidade"), itens(tela, niveis[3]))
        assertEquals("Selecione uma competência.", aviso(tela, "Salvar"))
        assertEquals(emptyMap<Any, Any>(), salvas())

        // Resetting the top level to its placeholder shrinks the lower lists back to the
        // placeholder alone and resets their selections.
        escolher(tela, niveis[0], "Selecione uma área")
        assertEquals(listOf("Selecione uma área"), itens(tela, niveis[1]))
        assertEquals(listOf("Selecione uma área", "Selecione uma área", "Selecione uma área"), escolhidos(tela).take(3))
    }
}
