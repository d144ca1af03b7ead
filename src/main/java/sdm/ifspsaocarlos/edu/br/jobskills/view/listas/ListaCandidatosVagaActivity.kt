/*
 * Lists the candidates matched to one job opening and opens the chosen match's job details. The
 * opening's id comes in through an intent extra in onCreate. Each onStart reloads the matches on
 * the main thread, rebuilds the shared menuList and refreshes the adapter. A tap takes the tapped
 * match by its position, fetches its full VagaModel and hands it to VisualizarVagaActivity.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView

import kotlinx.android.synthetic.main.activity_lista_candidatos_vaga.*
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

class ListaCandidatosVagaActivity : AppCompatActivity(), IAcessibilidade, AdapterView.OnItemClickListener {


    var preferencesHelper: PreferencesHelper? = null
    override var adaptacoes: AdaptacoesApp? = null
    var arrayAdapter: MenuListAdapter? = null
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    private var mProgressBar: ProgressDialog? = null
    var menuList: ArrayList<String>? = arrayListOf()


    /**
     * Holds one entry per match, namely the candidate's name plus a newline, in the same order as
     * listaVagas.
     */
    var listaVagasString = ArrayList<String>()
    var listaVagas = ArrayList<VagaModel>()

    /**
     * Id of the job opening whose matches are listed, read from the LISTA_CANDIDATOS_VAGA extra.
     */
    var idVaga: String = ""

    companion object {
        /**
         * Intent extra key under which callers pass the opening's id as a String.
         */
        val LISTA_CANDIDATOS_VAGA = "LISTA_CANDIDATOS_VAGA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These three steps run before super.onCreate and setContentView, so the accessibility
        // settings are loaded before the layout is set.
        preferencesHelper = PreferencesHelper(this)
        renderizarTema(this)
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_candidatos_vaga)

        mProgressBar = ProgressDialog(this)

        title = getString(R.string.candidatos_vaga)

        idVaga = intent.getStringExtra(LISTA_CANDIDATOS_VAGA)

        listView_ListaCandidatosVaga!!.onItemClickListener = this
        // The adapter keeps this same menuList instance, so loadDataAsync refreshes the list by
        // clearing and refilling it in place, never by replacing it.
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)
        listView_ListaCandidatosVaga!!.adapter = arrayAdapter

    }

    override fun onStart() {
        super.onStart()
        val arrayAdapter = listView_ListaCandidatosVaga!!.adapter as MenuListAdapter
        // Sits in onStart, not onCreate, so the candidates are fetched again each time the screen
        // becomes visible.
        loadDataAsync(arrayAdapter)

        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade

        renderizarTela(this)
    }

    /**
     * runBlocking returns the Job at once, because a GlobalScope.launch is not a child of the
     * runBlocking scope, and all the work then runs on the main dispatcher.
     */
    fun loadDataAsync(adapter: MenuListAdapter): Job = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.setMessage(resources.getString(R.string.buscando_candidatos));
            mProgressBar!!.show();

            // Suspends until MatchDAO hands the opening's matches to the callback, then replaces
            // the previous list.
            listaVagas = awaitCallback { MatchDAO.buscarMatchsVaga(it, idVaga) }

            currentMenu = arrayListOf()

            listaVagasString.clear()


            listaVagas.forEach {
                listaVagasString.add("${it.usuario!!.nome}\n")
                currentMenu!!.add(AppFlow.MenuItem("${it.usuario!!.nome}\n"))
            }

            menuList?.clear()
            menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))

            adapter.notifyDataSetChanged()

            renderizarTela(this@ListaCandidatosVagaActivity)

            Configuracoes.prepararView(listView_ListaCandidatosVaga, adaptacoes!!);


            mProgressBar!!.hide();
        }

    }


    /**
     * position indexes listaVagas directly, so the rows must stay in the order in which
     * loadDataAsync built them.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        GlobalScope.launch(Dispatchers.Main) {


            mProgressBar!!.setMessage("Buscando o match da vaga")
            mProgressBar!!.show()

            // WAIT UNTIL THE VAGA FINISHES LOADING FROM SERVER
            val vagaSelecionada = listaVagas[position]
            // The stored match is not passed on as it is: the full opening is fetched again by its
            // id and its user's uid, using the Google API key from resources.
            val vaga = awaitCallback<VagaModel> {
                VagaDAO.buscarVaga(
                    it,
                    vagaSelecionada.id,
                    vagaSelecionada.usuario!!.uid,
                    getString(R.string.google_api_key)
                )
            }


            mProgressBar!!.setMessage("")
            mProgressBar!!.hide()

            val visualizarVaga = Intent(applicationContext, VisualizarVagaActivity::class.java)

            visualizarVaga.putExtra(VisualizarVagaActivity.VISUALIZAR_VAGA_EXTRA, vaga)

            startActivity(visualizarVaga)
        }
    }

}
