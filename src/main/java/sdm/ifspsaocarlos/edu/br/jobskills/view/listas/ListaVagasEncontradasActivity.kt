/*
 * Shows the job openings matched to the signed-in user as a tappable list, and opens the chosen
 * opening's details. onCreate binds a MenuListAdapter to menuList. Each onStart reloads the
 * matches in a main-thread coroutine, fills listaVagas and refills menuList in place. A tap then
 * indexes listaVagas by row position, fetches that opening by id and starts VisualizarVagaActivity
 * with it. One ProgressDialog is shared by the load and the tap handler.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.dao.MatchDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.VagaDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.VisualizarVagaActivity

class ListaVagasEncontradasActivity : AppCompatActivity(), IAcessibilidade, AdapterView.OnItemClickListener {

    override var adaptacoes : AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    var arrayAdapter: MenuListAdapter? = null
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    private var mProgressBar: ProgressDialog? = null
    /**
     * Handed to the adapter in onCreate and later cleared and refilled, never reassigned, so the
     * adapter keeps working on this same list.
     */
    var menuList : ArrayList<String>? = ArrayList()

    var listaVagasString : ArrayList<String> = ArrayList()
    /**
     * Row positions index this list, so it must stay in the same order as the rows shown.
     */
    var listaVagas : ArrayList<VagaModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        preferencesHelper = PreferencesHelper(this)
        // Accessibility settings are read before super.onCreate and the theme call, so they are
        // already set when renderizarTema runs.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_lista_vagas_encontradas)

        mProgressBar = ProgressDialog(this)

        this.setTitle(getString(R.string.vagas_encontradas))

        val listView = findViewById<ListView>(R.id.listView_ListaVagasEncontradas)
        listView.onItemClickListener = this
        arrayAdapter = MenuListAdapter(this,
                menuList!!, this.applicationContext)

        listView.adapter = arrayAdapter
    }

    override fun onStart() {
        super.onStart()
        val listView = findViewById<ListView>(R.id.listView_ListaVagasEncontradas)
        val adapter = listView.adapter as MenuListAdapter
        // Runs on every onStart, so the list is fetched again each time the screen becomes
        // visible, and settings changed elsewhere are picked up.
        loadDataAsync(adapter)
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    // Busca as vagas com match do usuário e preenche a lista na thread principal
    fun loadDataAsync(adapter: MenuListAdapter): Job = runBlocking {
        // GlobalScope.launch is not a child of runBlocking, so runBlocking returns this Job at
        // once instead of waiting for the fetch.
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.setMessage(resources.getString(R.string.buscando_vagas))
            mProgressBar!!.show()
            // Suspends until MatchDAO hands back the matches through awaitCallback, replacing the
            // previous listaVagas.
            this@ListaVagasEncontradasActivity.listaVagas = awaitCallback { MatchDAO.buscarMatchs(it, PreferencesHelper(this@ListaVagasEncontradasActivity).firebaseUID) }

            currentMenu = ArrayList()
            this@ListaVagasEncontradasActivity.listaVagasString.clear()
            listaVagas.forEach {
                // Each row text is company name, newline, description, newline; a name "Loja" and
                // a description "Caixa" give "Loja\nCaixa\n".
                this@ListaVagasEncontradasActivity.listaVagasString.add(it.empresa.nome + "\n" + it.vaga.descricao +"\n")
                currentMenu!!.add(AppFlow.MenuItem(it.empresa.nome + "\n" + it.vaga.descricao +"\n"))
            }
            // Refilling the adapter's own list, then notifyDataSetChanged below, updates the rows
            // without building a new adapter.
            menuList?.clear()
            menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
            adapter.notifyDataSetChanged()
            renderizarTela(this@ListaVagasEncontradasActivity)
            val listView = findViewById<ListView>(R.id.listView_ListaVagasEncontradas)
            // Accessibility settings are applied to the ListView only after the rows are filled.
            Configuracoes.prepararView(listView, adaptacoes!!)
            mProgressBar!!.hide()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.setMessage("Buscando a vaga")
            mProgressBar!!.show()

            // Looks up the tapped row in listaVagas by position, counting on both having the same
            // order.
            val vagaSelecionada = listaVagas[position]

            // The full opening is fetched again by id with the user's UID and the API key before
            // it is shown.
            val vaga = awaitCallback<VagaModel> {
                VagaDAO.buscarVaga(
                        it,
                        vagaSelecionada.id,
                        preferencesHelper!!.firebaseUID,
                        getString(R.string.google_api_key)
                )
            }

            mProgressBar!!.setMessage("")
            mProgressBar!!.hide()

            val visualizarVaga = Intent(this@ListaVagasEncontradasActivity.applicationContext, VisualizarVagaActivity::class.java)
            // The opening returned by VagaDAO goes to the details screen as an extra under
            // VisualizarVagaActivity's key.
            visualizarVaga.putExtra(VisualizarVagaActivity.VISUALIZAR_VAGA_EXTRA, vaga)
            this@ListaVagasEncontradasActivity.startActivity(visualizarVaga)
        }
    }

}
