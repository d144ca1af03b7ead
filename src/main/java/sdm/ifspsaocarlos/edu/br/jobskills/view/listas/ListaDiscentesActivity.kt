/*
 * Lists students in a ListView and opens the student registration form, either for a tapped entry
 * or empty through adicionarDiscente. The adapter shows menuList, while a tap reads listaDiscentes
 * at the same position, so both lists must keep the same order and length. onStart reloads the
 * accessibility settings from preferences before each renderizarTela call.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import kotlinx.android.synthetic.main.activity_lista_discentes.*
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Discente
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.CadastroDiscentesActivity

class ListaDiscentesActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    var listaDiscentes: ArrayList<Discente>? = ArrayList()
    var menuList: ArrayList<String> ? = ArrayList()

    var arrayAdapter: MenuListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        renderizarTema(this)
        setContentView(R.layout.activity_lista_discentes)

        // The adapter keeps this menuList instance, so rows have to be added to that same list,
        // followed by notifyDataSetChanged.
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)

        preferencesHelper = PreferencesHelper(this)

        setTitle(this.getString(R.string.lista_discentes))

        listView_DiscentesCadastrados.adapter = arrayAdapter
        listView_DiscentesCadastrados.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val i = Intent(this@ListaDiscentesActivity.applicationContext, CadastroDiscentesActivity::class.java)
                // position indexes listaDiscentes directly; a row with no entry at that index
                // would throw IndexOutOfBoundsException.
                i.putExtra(CadastroDiscentesActivity.CADASTRO_DISCENTES_EXTRA, listaDiscentes!![position])
                startActivity(i)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Recebe a configuração inicial do usuário
        this.adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * Opens the form without CADASTRO_DISCENTES_EXTRA, so no existing student is passed to it.
     */
    fun adicionarDiscente(view: View) {
        var i = Intent(applicationContext, CadastroDiscentesActivity::class.java)
        startActivity(i)
    }
}
