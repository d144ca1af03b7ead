/*
 * Lists the current user's Vaga records, either open or closed depending on a boolean intent
 * extra, and opens CadastrarVagaActivity to add a new one or show a tapped one. onCreate binds the
 * ListView to a MenuListAdapter backed by menuList, reads the extra and sets the title. Each
 * onStart reloads the data through loadDataAsync, which fetches from VagaDAO, rebuilds menuList in
 * place and notifies the adapter. Rows are built in the same order as listaVagas, so a row
 * position indexes the matching Vaga in onItemClick.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import kotlinx.android.synthetic.main.activity_lista_vagas.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.dao.VagaDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.CadastrarVagaActivity

class ListaVagasActivity : AppCompatActivity() , IAcessibilidade, AdapterView.OnItemClickListener {

    /**
     * The adapter holds this exact list, so loads clear and refill it rather than replace it; a
     * new list would leave the adapter showing stale rows.
     */
    var menuList : ArrayList<String>? = ArrayList<String> ()
    var listaVagas = ArrayList<Vaga>()
    var listaVagasString = ArrayList<String>()

    /**
     * False shows open vagas; true, set from the extra, shows closed ones and hides the add
     * button.
     */
    var encerradas = false

    private var mProgressBar: ProgressDialog? = null

    var arrayAdapter : MenuListAdapter?= null

    //Current Menu
    var currentMenu : ArrayList<AppFlow.MenuItem>? = null

    companion object {
        val LISTA_VAGAS_EXTRA = "LISTA_VAGAS_EXTRA"
    }

    /**
     * Reassigned from preferences in onStart before loading, because loadDataAsync reads it with
     * !!.
     */
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper : PreferencesHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        preferencesHelper = PreferencesHelper(this)

        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_lista_vagas)

        listView_ListaVagas!!.run{setOnItemClickListener(this@ListaVagasActivity)}

        // The adapter receives menuList itself, not a copy of its contents.
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)
        listView_ListaVagas!!.setAdapter(arrayAdapter)


        //Ao abrir a lista de vaga, verifica se o argumento é um boolean que indica a lista de vagas em aberto ou encerradas
        if(intent.extras != null
                && intent.extras.containsKey(LISTA_VAGAS_EXTRA)){
            // Falls back to false if the key holds something other than a boolean.
            encerradas = intent.extras.getBoolean(LISTA_VAGAS_EXTRA,false)
        }

        mProgressBar =  ProgressDialog(this)

        if(encerradas){
            button3.visibility = View.GONE
            title =getString(R.string.minhas_vagas_encerradas)
        }

        else{
            title =getString(R.string.minhas_vagas_aberto)
        }




    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        // Takes the adapter back from the list view, which is the same instance set in onCreate.
        val adapter  = listView_ListaVagas!!.adapter as MenuListAdapter
        loadDataAsync(adapter)
        mProgressBar!!.hide()

        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade

        renderizarTela(this)
    }

    /**
     * Starts the form with no extra, so it opens empty for a new vaga.
     */
    fun adicionarVaga(view: View) {
        val intentCadastrarVaga = Intent(applicationContext, CadastrarVagaActivity::class.java)
        startActivity(intentCadastrarVaga)
    }

    /**
     * runBlocking only wraps the launch; the GlobalScope coroutine is not its child, so the rest
     * of the work runs later on the main thread.
     */
    fun loadDataAsync(adapter: MenuListAdapter) = runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                mProgressBar!!.show()

                currentMenu = ArrayList<AppFlow.MenuItem>()

                listaVagasString.clear()
                // Suspends until VagaDAO hands the list to the callback, filtered by the stored
                // firebaseUID and the encerradas flag.
                listaVagas = awaitCallback<ArrayList<Vaga>> { cb ->  VagaDAO.getVagas(cb, PreferencesHelper(this@ListaVagasActivity).firebaseUID,encerradas) }
                for(vaga in listaVagas) {
                    // Each row is setor, newline, descricao, newline; setor "TI" and descricao
                    // "Dev" give "TI\nDev\n".
                    listaVagasString.add(vaga.setor + "\n" + vaga.descricao + "\n")
                    currentMenu!!.add(AppFlow.MenuItem(vaga.setor + "\n" + vaga.descricao + "\n"))
                }

                //Atualiza a lista de menus
                menuList ?. clear()
                menuList ?. addAll(AppFlow.Menu.menuList(currentMenu!!))

                adapter.notifyDataSetChanged()

                //Atualiza a tela
                renderizarTela(this@ListaVagasActivity)


                // Set current settings
                Configuracoes.prepararView(this@ListaVagasActivity.findViewById<ListView>(R.id.listView_ListaVagas) , adaptacoes!!)

                mProgressBar!!.hide()
            }
        }

    //Handling the onClick on the elements so it can open an activity with the information of the selected vaga
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes listaVagas, which is valid because the rows were added in the same
        // order.
        val vaga = listaVagas[position]
        val intentCadastrarVaga = Intent(applicationContext, CadastrarVagaActivity::class.java)
        // Passing the selected Vaga under CADASTRAR_VAGA_EXTRA sends the form an existing record
        // instead of a blank one.
        intentCadastrarVaga.putExtra(CadastrarVagaActivity.CADASTRAR_VAGA_EXTRA , vaga)
        startActivity(intentCadastrarVaga)
    }
}
