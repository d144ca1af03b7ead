/*
 * Lets a user create, edit or delete one of their areas of expertise. It picks an area from a
 * spinner and adds an optional description. onCreate binds the spinner to listaAreas and starts
 * loadDataAsync, which fills that list from ListaAreasAtuacaoDAO and, when an AreaAtuacao came in
 * the intent, fills in the form. The save, delete and propose handlers read the same spinner and
 * list, and they write through the DAOs under the Firebase UID held in preferences.
 * preferencesHelper is created in onCreate, before onStart reads accessibility settings from it.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.AreasAtuacaoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.ListaAreasAtuacaoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AreaAtuacao

class AreaAtuacaoActivity : AppCompatActivity(), IAcessibilidade {
    override var adaptacoes: AdaptacoesApp? = null

    companion object {
        val AREA_ATUACAO_EXTRA = "AREA_ATUACAO_EXTRA"
    }

    var listaAreas = ArrayList<String>()
    var currentAreaAtuacao: AreaAtuacao? = null
    private var mProgressBar: ProgressDialog? = null
    private var carregamento: Job? = null
    var preferencesHelper: PreferencesHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_area_atuacao)
        title = getString(R.string.area_de_atuacao)

        mProgressBar = ProgressDialog(this)
        preferencesHelper = PreferencesHelper(this)

        // A missing extra, or one of another type, leaves this null, which puts the screen in
        // new-record mode.
        currentAreaAtuacao = intent.getSerializableExtra(AREA_ATUACAO_EXTRA) as? AreaAtuacao

        //recupera a lista de áreas de atuação e preenche o spinner
        val listaAreasAdapter = ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listaAreas)
        listaAreasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerAreas)!!.adapter = listaAreasAdapter

        // The job is kept so onDestroy can cancel the load if the screen closes before the
        // callback returns.
        carregamento = loadDataAsync(listaAreasAdapter)
    }

    override fun onStart() {
        super.onStart()
        // Settings are re-read on every start, so accessibility changes made on other screens
        // apply when returning here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    override fun onDestroy() {
        carregamento?.cancel()
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    fun loadDataAsync(adapter: ArrayAdapter<String>): Job {
        // The coroutine runs in GlobalScope, not as a child of runBlocking, so runBlocking returns
        // the Job at once. The body then runs later on the main thread.
        return runBlocking {
            GlobalScope.launch(Dispatchers.Main) {
                mProgressBar!!.show()
                // Suspends until the DAO invokes the callback. A null result makes the !! below
                // throw.
                val listaAux1 = awaitCallback<ArrayList<String>> { ListaAreasAtuacaoDAO.getAreasAtuacao(it) }
                //guarda um registro "Selecione uma área" na primeira posição da lista
                listaAreas.add("Selecione uma área")
                // The placeholder stays at index 0, so loaded areas start at index 1.
                listaAreas.addAll(listaAux1!!)

                adapter.notifyDataSetChanged()

                //renderiza o restante da tela se for uma edição de registro
                if (currentAreaAtuacao != null) {
                    findViewById<EditText>(R.id.et_Descricao_AreaAtuacao).setText(currentAreaAtuacao!!.descricao)
                    // Selection uses the area's text, so the stored value must match an entry in
                    // the loaded list exactly.
                    findViewById<Spinner>(R.id.spinnerAreas).setSelection(listaAreas.indexOf(currentAreaAtuacao!!.area))
                } else {
                    // New records have no id to delete, and excluirAreaAtuacao dereferences
                    // currentAreaAtuacao.
                    findViewById<Button>(R.id.btnExcluirAreaAtuacao).visibility = View.GONE
                }
                mProgressBar!!.hide()
            }
        }
    }

    fun salvarAreaAtuacao(view: View) {
        // The check compares against the same placeholder text inserted at index 0 during loading,
        // so both strings must stay identical.
        if (findViewById<Spinner>(R.id.spinnerAreas).selectedItem.toString() == "Selecione uma área") {
            mostrarMensagem("Atenção",getString(R.string.area_atuacao_obrigatorio), this)
            findViewById<Spinner>(R.id.spinnerAreas).requestFocus()
            return
        }

        var areaAtuacao = AreaAtuacao()
        areaAtuacao.area = findViewById<Spinner>(R.id.spinnerAreas).selectedItem.toString()
        areaAtuacao.descricao = findViewById<EditText>(R.id.et_Descricao_AreaAtuacao).text.toString()
        if(currentAreaAtuacao != null){
            // Passing the existing id on to the DAO is what separates an edit from a new entry.
            areaAtuacao.id = currentAreaAtuacao!!.id
        }
        AreasAtuacaoDAO.salvarAreaAtuacao(areaAtuacao, preferencesHelper!!.firebaseUID)
        finish()
    }


    /**
     * Reached only while editing, because the button is hidden when currentAreaAtuacao is null.
     */
    fun excluirAreaAtuacao(view: View) {
        AreasAtuacaoDAO.removerAreaAtuacao(currentAreaAtuacao!!.id,preferencesHelper!!.firebaseUID)
        finish()
    }

    fun proporAreaAtuacao(view: View) {
        val builder = AlertDialog.Builder(this, Configuracoes.getDialogTheme(adaptacoes!!))
        val inflater = this.layoutInflater
        builder.setTitle("Nova Habilidade")

        val dialogLayout = inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText  = dialogLayout.findViewById<EditText>(R.id.editText)

        builder.setView(dialogLayout)
        // Blank or whitespace-only input closes the dialog without adding anything.
        builder.setPositiveButton("Adicionar")  {dialogInterface, i ->
            if(!editText.text.toString().isBlank()) {
                ListaAreasAtuacaoDAO.adicionarAreaAtuacao(editText.text.toString())
                // The new area is appended to the local list as well, so it appears without
                // reloading. indexOf then selects the first matching entry.
                listaAreas.add(editText.text.toString())

                (findViewById<Spinner>(R.id.spinnerAreas).adapter as ArrayAdapter<String>).notifyDataSetChanged()
                findViewById<Spinner>(R.id.spinnerAreas).setSelection(listaAreas.indexOf(editText.text.toString()))
            }
        }

        // Accessibility adaptations are applied to the dialog layout before it is shown.
        Configuracoes.prepararView(dialogLayout, adaptacoes!!)
        builder.show()

        findViewById<Spinner>(R.id.spinnerAreas).requestFocus()
    }

}
