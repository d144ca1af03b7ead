/*
 * Lets the user create, edit or delete one AdequacaoNecessaria by choosing a category and an
 * adaptation from two spinners and typing optional notes. onCreate binds both spinners to empty
 * lists and starts loadDataAsync. When the categories arrive, choosing a category fires
 * onItemSelected, which runs buscarAdaptacoes to refill the adaptation list from
 * CategoriasAdaptacoesDAO. Both loads run as main-dispatcher coroutines that suspend in
 * awaitCallback until the DAO callback returns. Their Jobs are kept so onDestroy can cancel them.
 * Saving and deleting pass the user's UID from PreferencesHelper to AdequacoesNecessariasDAO and
 * close the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import kotlinx.android.synthetic.main.activity_adequacoes_necessarias.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.AdequacoesNecessariasDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.CategoriasAdaptacoesDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaAdequacoesNecessariasActivity

class AdequacoesNecessariasActivity : AppCompatActivity(), IAcessibilidade, AdapterView.OnItemSelectedListener {

    /**
     * Backs the category spinner. After loading, index 0 holds the placeholder, so positions above
     * 0 are real categories.
     */
    var listaCategorias = ArrayList<String>()
    /**
     * Backs the adaptation spinner. It always starts with the placeholder, whose text
     * salvarAdequacaoNecessaria compares against.
     */
    var listaAdaptacoes = ArrayList<String>()
    /**
     * The record being edited, read from the intent extra. When it is null, the screen creates a
     * new record.
     */
    var currentAdequacao: AdequacaoNecessaria? = null
    /**
     * Becomes true once the stored adaptation has been preselected, so later category changes
     * start at the placeholder instead.
     */
    var defaultSelect: Boolean = false
    override var adaptacoes: AdaptacoesApp? = null

    var preferencesHelper: PreferencesHelper? = null
    private var mProgressBar: ProgressDialog? = null
    private var carregamento: Job? = null
    private var buscaAdaptacoes: Job? = null

    companion object {
        val ADEQUACOES_NECESSARIAS_EXTRA = "ADEQUACOES_NECESSARIAS_EXTRA"
    }

    /**
     * Stays empty unless the intent carries a non-blank value. It is only used to choose the
     * title.
     */
    private var tipoTela = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.renderizarTema(this)
        setContentView(R.layout.activity_adequacoes_necessarias)

        val empresa = intent.getStringExtra(ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA)
        if (empresa != null && empresa.isNotBlank())
            tipoTela = empresa


        mProgressBar = ProgressDialog(this)
        // The "offered accessibility" title is used only when the extra's value equals the key
        // constant itself.
        title = if (tipoTela == ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA) getString(R.string.acessibilidade_oferecida) else getString(R.string.adequacoes_necessarias)
        currentAdequacao = intent.getSerializableExtra(ADEQUACOES_NECESSARIAS_EXTRA) as? AdequacaoNecessaria

        this.preferencesHelper = PreferencesHelper(this)

        mProgressBar!!.setMessage("Carregando...")

        spinnerCategoria.onItemSelectedListener = this
        val adapterCategorias = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaCategorias)
        adapterCategorias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategoria.adapter = adapterCategorias

        spinnerAdaptacoes.onItemSelectedListener = this
        // Stays disabled until a real category's adaptations have loaded.
        spinnerAdaptacoes.isEnabled = false
        listaAdaptacoes.add("Selecione uma adaptação")
        val adapterAdaptacoes = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaAdaptacoes)
        adapterAdaptacoes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAdaptacoes.adapter = adapterAdaptacoes

        carregamento = loadDataAsync(adapterCategorias)
    }

    /**
     * runBlocking returns as soon as launch does, so the caller gets the Job while the body keeps
     * running on the main thread. Setting the stored category's position fires onItemSelected,
     * which loads that category's adaptations. For example, categories ["A","B"] become
     * ["Selecione uma categoria","A","B"], and a stored "B" selects position 2.
     */
    fun loadDataAsync(adapter: ArrayAdapter<String>) = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.show()

            val listaAux1 = awaitCallback<ArrayList<String>> { cb -> CategoriasAdaptacoesDAO.getCategorias(cb) }
            listaCategorias.add("Selecione uma categoria")
            listaCategorias.addAll(listaAux1!!)
            adapter.notifyDataSetChanged()

            currentAdequacao?.let {
                spinnerCategoria.setSelection(listaCategorias.indexOf(it.categoria))
                et_Observacoes.setText(it.observacoes)
            }

            if (currentAdequacao == null) {
                // A new record has nothing to delete, so the delete button is hidden.
                btnExcluirAdequacao.visibility = View.GONE
            }

            mProgressBar!!.hide()
        }
    }

    override fun onStart() {
        super.onStart()

        // Settings are read again on every start, so changes made on another screen apply when the
        // user returns.
        adaptacoes = this.preferencesHelper!!.configuracoesAcessibilidade
        this.renderizarTela(this)

    }

    override fun onDestroy() {
        carregamento?.cancel()
        buscaAdaptacoes?.cancel()
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    /**
     * Both spinners share this listener. The category spinner is recognised by comparing its id
     * with the id of the selected view's parent. A null view is ignored.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if(view != null)
        {
            if (spinnerCategoria.id == (view.parent as AppCompatSpinner).id) {
                val adapter = spinnerAdaptacoes.adapter as ArrayAdapter<String>
                // A fetch still running for the previous category is cancelled, so the two don't
                // both fill listaAdaptacoes.
                buscaAdaptacoes?.cancel()
                buscaAdaptacoes = buscarAdaptacoes(adapter)
            }
        }

    }

    /**
     * Always resets the list to just the placeholder and disables the spinner. It fetches only
     * when a real category (position > 0) is selected, and re-enables the spinner only after that
     * fetch.
     */
    fun buscarAdaptacoes(adapter: ArrayAdapter<String>) = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.show()
            listaAdaptacoes.clear()
            spinnerAdaptacoes.isEnabled = false
            listaAdaptacoes.add("Selecione uma adaptação")

            if (spinnerCategoria.selectedItemPosition > 0) {
                val categoria = spinnerCategoria.selectedItem.toString()

                if (categoria.isNotBlank()) {
                    val listaAux1 = awaitCallback<ArrayList<String>> { cb -> CategoriasAdaptacoesDAO.getAdaptacoes(spinnerCategoria.selectedItem.toString(), cb) }
                    listaAdaptacoes.addAll(listaAux1!!)
                    spinnerAdaptacoes.isEnabled = true
                }
            }
            mProgressBar!!.hide()
            adapter.notifyDataSetChanged()
            // Returns to the placeholder before the stored adaptation is possibly selected.
            spinnerAdaptacoes.setSelection(0)

            // The stored adaptation is preselected only on the first load after opening an
            // existing record.
            if (!defaultSelect &&
                    currentAdequacao != null &&
                    currentAdequacao!!.adaptacao != null){
                spinnerAdaptacoes.setSelection(listaAdaptacoes.indexOf(currentAdequacao!!.adaptacao))
                defaultSelect = true
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }


    fun salvarAdequacaoNecessaria(view: View) {
        // Validation works by comparing the displayed text with the placeholder strings. Those
        // strings must match the ones added to the lists, or an unselected spinner would pass.
        if (spinnerCategoria.selectedItem.toString() == "Selecione uma categoria"){
            val mensagem = this.getString(R.string.categoria_obrigatoria)
            this.mostrarMensagem("Atenção", mensagem, this)
            spinnerCategoria.requestFocus()
            return
        } else if (spinnerAdaptacoes.selectedItem.toString() == "Selecione uma adaptação"){
            val mensagem = this.getString(R.string.adaptacao_obrigatoria)
            this.mostrarMensagem("Atenção", mensagem, this)
            spinnerAdaptacoes.requestFocus()
            return
        }

        val adequacaoNecessaria = AdequacaoNecessaria()
        adequacaoNecessaria.categoria = spinnerCategoria.selectedItem.toString()
        adequacaoNecessaria.adaptacao = spinnerAdaptacoes.selectedItem.toString()
        adequacaoNecessaria.observacoes = et_Observacoes.text.toString()
        // When editing, the new object carries the edited record's id, so the DAO receives that id
        // rather than the default.
        if (currentAdequacao != null)
            adequacaoNecessaria.id = currentAdequacao!!.id

        val userUid = this.preferencesHelper!!.firebaseUID
        AdequacoesNecessariasDAO.salvarAdequacao(adequacaoNecessaria, userUid)
        finish()
    }

    fun excluirAdaptacaoNecessaria(view: View) {
        // Only reachable for an existing record, since the button is hidden when currentAdequacao
        // is null.
        val adequacaoId = currentAdequacao!!.id
        val userUid = this.preferencesHelper!!.firebaseUID
        AdequacoesNecessariasDAO.removerAdequacao(adequacaoId, userUid)
        finish()
    }
}
