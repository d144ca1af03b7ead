/*
 * Lets the user pick, add, save or delete a professional skill through a chain of four spinners:
 * three levels of CAPES area, then the skill itself. onCreate binds each spinner to an
 * ArrayAdapter over one of the four lists. It also seeds the lower spinners with a placeholder,
 * disables them and starts the load for the first list. Each selection reaches onItemSelected,
 * which passes the chosen position and the next spinner's adapter to a lookup for that level. The
 * save and add-skill handlers stop while any required spinner still shows its placeholder, and the
 * target user id comes from preferences unless the intent supplies one.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import kotlinx.coroutines.Job

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.HabilidadesProfissionaisDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.MinhasHabilidadesDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional

/**
 * Registered as the item-selection listener on all four spinners, so one onItemSelected serves
 * every level of the chain.
 */
class HabilidadesProfissionaisActivity : AppCompatActivity(), IAcessibilidade, AdapterView.OnItemSelectedListener {
    /**
     * Accessibility settings read from preferences in onStart; the add-skill dialog dereferences
     * this with !!, so onStart must have run before that handler.
     */
    override var adaptacoes: AdaptacoesApp? = null
    var mProgressBar: ProgressDialog? = null
    /**
     * Job of the initial load started in onCreate, kept so onDestroy can cancel it; the lookup
     * jobs started by selections are not stored.
     */
    private var carregamento: Job? = null
    var preferencesHelper: PreferencesHelper? = null
    /**
     * User whose skills are saved or removed; starts as the logged-in id and may be replaced by an
     * intent extra.
     */
    private var uid: String = ""
    /**
     * Skill passed in for editing; null means a new skill, which hides the delete button and
     * leaves the saved object without a copied id.
     */
    var currentHabilidade: HabilidadeProfissional? = null
    var defaultSelect = false
    var pos1 = 0

    /**
     * Backing lists of the four spinner adapters; ArrayAdapter keeps these same list objects, so
     * adding to one and notifying its adapter changes what the spinner shows.
     */
    var areaCapes1: ArrayList<String> = ArrayList()
    var areaCapes2: ArrayList<String> = ArrayList()
    var areaCapes3: ArrayList<String> = ArrayList()
    var listaHabilidades: ArrayList<String> = ArrayList()

    companion object {
        // Intent extra keys: the first carries a serialized HabilidadeProfissional to edit, the
        // second a user id that takes the place of the stored one.
        val HABILIDADES_PROFISSIONAIS_EXTRA = "HABILIDADES_PROFISSIONAIS_EXTRA"
        val HABILIDADES_PROFISSIONAIS_EXTRA_ID = "HABILIDADES_PROFISSIONAIS_EXTRA_ID"
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_habilidades_profissionais)
        title = getString(R.string.habilidades_profissionais)

        preferencesHelper = PreferencesHelper(this)
        mProgressBar = ProgressDialog(this)
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // Read before the intent check, so a missing or blank extra leaves this id in place; an
        // extra of "  " is ignored because isNullOrBlank is true.
        uid = preferencesHelper!!.firebaseUID

        // An id passed in the intent overrides the logged-in user's id
        val id: String? = intent.getStringExtra(HABILIDADES_PROFISSIONAIS_EXTRA_ID)
        if (!id.isNullOrBlank()) {
            this.uid = id
        }
        // The as? cast gives null when the extra is absent or of another type, and the screen then
        // works in create mode.
        currentHabilidade = intent.getSerializableExtra(HABILIDADES_PROFISSIONAIS_EXTRA) as? HabilidadeProfissional

        findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).onItemSelectedListener = this
        val adapterCapes1 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, areaCapes1
        )
        adapterCapes1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).adapter = adapterCapes1

        findViewById<Spinner>(R.id.spinnerCapes2).onItemSelectedListener = this
        // Lower levels start disabled and hold only the placeholder, since their options depend on
        // the level above.
        findViewById<Spinner>(R.id.spinnerCapes2).isEnabled = false

        // This placeholder text is what the save and add handlers compare against to detect a
        // level not yet chosen.
        areaCapes2.add(getString(R.string.selecione_uma_area))
        val adapterCapes2 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, areaCapes2
        )
        adapterCapes2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.spinnerCapes2).adapter = adapterCapes2

        findViewById<Spinner>(R.id.spinnerCapes3).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinnerCapes3).isEnabled = false

        areaCapes3.add(getString(R.string.selecione_uma_area))
        val adapterCapes3 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, areaCapes3
        )
        adapterCapes3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.spinnerCapes3).adapter = adapterCapes3

        findViewById<Spinner>(R.id.spinnerMinhaHabilidade).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinnerMinhaHabilidade).isEnabled = false

        // Literal placeholder rather than a string resource; salvarHabilidadeProfissional compares
        // against the same literal, so both must change together.
        listaHabilidades.add("Selecione uma habilidade")
        val adapterListaHabilidades = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, listaHabilidades
        )

        adapterListaHabilidades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.spinnerMinhaHabilidade).adapter = adapterListaHabilidades
        // Only the first adapter is handed to the load; the other lists are filled through
        // onItemSelected as each level is picked.
        carregamento = loadDataAsync(adapterCapes1)
        mProgressBar!!.hide()
    }

    override fun onStart() {
        super.onStart()
        // With no skill to edit there is nothing to delete, so the delete button is taken out of
        // the layout.
        if (currentHabilidade == null) {
            findViewById<Button>(R.id.btnExcluirHabilidadeProfissional).visibility = View.GONE
        }

        // Re-read on every start, so settings stored while this screen was in the background apply
        // when it returns.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    override fun onDestroy() {
        // Cancels the pending initial load when the screen is destroyed.
        carregamento?.cancel()
        super.onDestroy()
    }

    // A selection in one spinner fills the options of the next spinner in the chain
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // view.parent is cast to AppCompatSpinner and its id is compared with each spinner's id to
        // tell which level changed; a null view skips the whole update.
        if (view != null) {
            if (findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).id == (view.parent as AppCompatSpinner).id) {
                val adapter: ArrayAdapter<String> =
                    findViewById<Spinner>(R.id.spinnerCapes2).adapter as ArrayAdapter<String>
                // For example, choosing position 2 in the first spinner passes 2 and
                // spinnerCapes2's adapter to buscarPrimeiraArea.
                buscarPrimeiraArea(position, adapter)
            }
            if (findViewById<Spinner>(R.id.spinnerCapes2).id == (view.parent as AppCompatSpinner).id) {
                val adapter: ArrayAdapter<String> =
                    findViewById<Spinner>(R.id.spinnerCapes3).adapter as ArrayAdapter<String>
                buscarSegundaArea(position, adapter)
            }
            if (findViewById<Spinner>(R.id.spinnerCapes3).id == (view.parent as AppCompatSpinner).id) {
                val adapter: ArrayAdapter<String> =
                    findViewById<Spinner>(R.id.spinnerMinhaHabilidade).adapter as ArrayAdapter<String>
                // The third level feeds the skill spinner's adapter, so the skill list follows the
                // chosen third area.
                buscarTerceiraArea(position, adapter)
            }
        }
    }

    private fun loadDataAsync(adapterCapes1: ArrayAdapter<String>): Job = LoadDataAsyncAction(this, adapterCapes1).run()

    /**
     * Each wrapper builds its action object with this activity, the position and the target
     * adapter, and returns the Job it starts; callers here ignore that Job.
     */
    fun buscarPrimeiraArea(
        position: Int,
        adapter: ArrayAdapter<String>
    ): Job = BuscarPrimeiraArea(this, position, adapter).start()

    fun buscarSegundaArea(
        position: Int,
        adapter: ArrayAdapter<String>
    ): Job = BuscarSegundaArea(this, position, adapter).start()

    /**
     * selection defaults to empty, and onItemSelected never passes it.
     */
    fun buscarTerceiraArea(
        position: Int,
        adapter: ArrayAdapter<String>,
        selection: String = ""
    ): Job = BuscarTerceiraAreaAction(this, position, adapter, selection).run()

    /**
     * Checks the three area levels in order, stops at the first one still on its placeholder with
     * a message and focus on that spinner, then asks for the new skill name in a dialog.
     */
    fun cadastrarNovaHabilidade(view: View) {
        if(findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_1_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).requestFocus()
            return
        }
        if(findViewById<Spinner>(R.id.spinnerCapes2).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_2_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerCapes2).requestFocus()
            return
        }
        if(findViewById<Spinner>(R.id.spinnerCapes3).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_3_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerCapes3).requestFocus()
            return
        }


        val builder = AlertDialog.Builder(
            this,
            Configuracoes.getDialogTheme(adaptacoes!!)
        )
        val inflater = this.layoutInflater
        builder.setTitle("Nova Habilidade")
        val dialogLayout =
            inflater.inflate(R.layout.alert_dialog_with_edittext, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)

        builder.setView(dialogLayout)
        builder.setPositiveButton("Adicionar") { dialogInterface, i ->
            if (editText.text.toString().isNotBlank()) {
                // Key joins the three shown area names with |; areas A, B and C give "A|B|C".
                val idCapes = "${findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString()}|${findViewById<Spinner>(R.id.spinnerCapes2).selectedItem.toString()}|${findViewById<Spinner>(R.id.spinnerCapes3).selectedItem.toString()}"

                MinhasHabilidadesDAO.adicionarHabilidadePorAreaCapes(editText.text.toString(), idCapes)
                // Appending to the backing list and notifying the adapter shows the name at once;
                // getPosition returns the first match, so a repeated name selects the earlier
                // entry.
                listaHabilidades.add(editText.text.toString())
                val adapter: ArrayAdapter<String> =
                    findViewById<Spinner>(R.id.spinnerMinhaHabilidade).adapter as ArrayAdapter<String>
                adapter.notifyDataSetChanged()
                findViewById<Spinner>(R.id.spinnerMinhaHabilidade).setSelection(
                    adapter.getPosition(editText.text.toString())
                )
            }
        }
        // Applies the accessibility settings to the dialog's own layout before it is shown.
        Configuracoes.prepararView(dialogLayout, adaptacoes!!)
        builder.show()
        // Focus goes back to the third area spinner once the dialog is open.
        this.findViewById<Spinner>(R.id.spinnerCapes3).requestFocus()
    }

    /**
     * Checks all four spinners in order, returning at the first placeholder with a message and
     * focus on it, then builds the skill from the shown texts, saves it under uid and closes the
     * screen.
     */
    fun salvarHabilidadeProfissional(view: View) {
        if(findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_1_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).requestFocus()
            return
        }
        if(findViewById<Spinner>(R.id.spinnerCapes2).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_2_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerCapes2).requestFocus()
            return
        }
        if(findViewById<Spinner>(R.id.spinnerCapes3).selectedItem.toString() == getString(R.string.selecione_uma_area)){
            mostrarMensagem("Atenção", getString(R.string.area_capes_3_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerCapes3).requestFocus()
            return
        }
        if(findViewById<Spinner>(R.id.spinnerMinhaHabilidade).selectedItem.toString() == "Selecione uma habilidade"){
            mostrarMensagem("Atenção", getString(R.string.habilidade_obrigatoria), activity = this)
            findViewById<Spinner>(R.id.spinnerMinhaHabilidade).requestFocus()
            return
        }
        val hability = HabilidadeProfissional()
        hability.areaCapes1 = findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString()
        hability.areaCapes2 = findViewById<Spinner>(R.id.spinnerCapes2).selectedItem.toString()
        hability.areaCapes3 = findViewById<Spinner>(R.id.spinnerCapes3).selectedItem.toString()
        hability.habilidade = findViewById<Spinner>(R.id.spinnerMinhaHabilidade).selectedItem.toString()

        if (currentHabilidade != null) {
            // When editing, the new object takes the edited skill's id, so the save carries that
            // id instead of a new one.
            hability.id = currentHabilidade!!.id
        }
        HabilidadesProfissionaisDAO.salvarHabilidade(
            hability,
            uid
        )
        finish()
    }

    fun excluirHabilidadeProfissional(view: View) {
        // Depends on currentHabilidade being set; onStart hides the delete button when it is null.
        HabilidadesProfissionaisDAO.removerHabilidade(currentHabilidade!!.id, uid)
        finish()
    }
}
