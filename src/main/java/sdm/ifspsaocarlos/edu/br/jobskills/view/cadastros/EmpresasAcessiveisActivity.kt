/*
 * Shows a list of accessible companies, filtered by an area chosen in a spinner, and opens a
 * public view of the company the user taps. When the screen is created, the spinner is bound to
 * areasAtuacao and the list view to descricaoEmpresas. The areas are then fetched through
 * ListaAreasAtuacaoDAO. getListEmpresas fetches companies through EmpresasAcessiveisDAO, refills
 * listaEmpresas and copies each company name into descricaoEmpresas, so list positions match
 * listaEmpresas. A progress dialog is shown during each fetch, hidden afterwards and dismissed in
 * onDestroy.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.EmpresasAcessiveisDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.ListaAreasAtuacaoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.EmpresasAcessiveis

class EmpresasAcessiveisActivity : AppCompatActivity(), IAcessibilidade, AdapterView.OnItemClickListener {

    override var adaptacoes: AdaptacoesApp? = null

    private var listView: ListView? = null
    var adapter: ArrayAdapter<String>? = null
    var preferencesHelper: PreferencesHelper? = null
    private var mProgressBar: ProgressDialog? = null

    /**
     * Kept in the same order and length as descricaoEmpresas, because onItemClick uses the clicked
     * row position of the name list to index this list.
     */
    var listaEmpresas: ArrayList<EmpresasAcessiveis> = ArrayList()
    var areasAtuacao: ArrayList<String> = ArrayList()

    var descricaoEmpresas: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.renderizarTema(this)
        setContentView(R.layout.activity_empresas_acessiveis)

        title = getString(R.string.title_empresas_acessiveis)

        preferencesHelper = PreferencesHelper(this)

        mProgressBar = ProgressDialog(this)
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()

        //Preencher o spinner
        val listaAreasAdapter = ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, areasAtuacao)
        // The adapter keeps a reference to areasAtuacao rather than a snapshot, so areas added
        // later in loadDataAsync appear once notifyDataSetChanged is called.
        listaAreasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner: Spinner = findViewById(R.id.spinnerAreasEmpresasAcessoveis)
        spinner.adapter = listaAreasAdapter

        //conectar o list view com um adapter que vai popular o list view a partir de um ArrayList
        findViewById<ListView>(R.id.listViewEmpresasAcessiveis).onItemClickListener = this
        adapter = ArrayAdapter(this,
            android.R.layout.simple_list_item_1, descricaoEmpresas)
        findViewById<ListView>(R.id.listViewEmpresasAcessiveis).adapter = adapter

        // Carregando as areas de atuação asincronamente:
        loadDataAsync(listaAreasAdapter)

    }

    /**
     * runBlocking returns right after launch queues the coroutine, because a GlobalScope job is
     * not its child; the body runs afterwards on the main dispatcher, where touching the adapter
     * and dialog is allowed.
     */
    fun loadDataAsync(adapter: ArrayAdapter<String>) = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.show()
            // Buscar as areas asincronamente:
            val listaAux = awaitCallback<ArrayList<String>> {
                ListaAreasAtuacaoDAO.getAreasAtuacao(it)
            }
            // The placeholder is added before the fetched areas, so it sits at index 0 and is the
            // spinner's initial choice; loadEmpresasAsync compares against this exact text to mean
            // no filter.
            areasAtuacao.add("Selecione uma área")
            areasAtuacao.addAll(listaAux!!)
            adapter.notifyDataSetChanged()
            mProgressBar!!.hide()
        }
    }

    override fun onStart() {
        super.onStart()
        // Settings are read again on every start, so accessibility changes made on another screen
        // take effect when the user returns here.
        adaptacoes = this.preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    override fun onDestroy() {
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position can index listaEmpresas directly because descricaoEmpresas is rebuilt from
        // it in the same order.
        val empresaSelecionada = listaEmpresas[position]
        val intent = Intent(applicationContext, VisaoPublicaEmpresaActivity::class.java)
        intent.putExtra(VisaoPublicaEmpresaActivity.VISAO_PUBLICA_EMPRESA_EXTRA, empresaSelecionada)
        startActivity(intent)
    }

    fun getListEmpresas(view: View) {
        this.loadEmpresasAsync()
    }

    private fun loadEmpresasAsync() = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.show()
            // Cleared before the fetch so that a new filter replaces the old results instead of
            // being appended to them.
            listaEmpresas.clear()
            var filtro :String = ""
            // For example, with "Selecione uma área" selected, filtro keeps its initial value;
            // with any other area selected, that area's text is sent to the DAO as the filter.
            if(findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString() != "Selecione uma área"){
                filtro = findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString()
            }
            //Ira atualizar a lista filtrando ou não, dependendo do que foi escolhido no spinner
            val listaAux = awaitCallback<ArrayList<EmpresasAcessiveis>> {
                EmpresasAcessiveisDAO.getEmpresasAcessiveis(it, filtro)
            }

            listaEmpresas.addAll(listaAux!!)
            // The displayed names are rebuilt from scratch after each fetch, one per company.
            descricaoEmpresas.clear()
            for (emp in listaEmpresas){
                descricaoEmpresas.add(emp.nomeEmpresa)
            }
            adapter?.notifyDataSetChanged()
            mProgressBar!!.hide()
        }
    }
}
