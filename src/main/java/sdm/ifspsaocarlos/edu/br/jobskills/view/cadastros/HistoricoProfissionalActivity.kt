/*
 * Edits one professional-experience record, or creates one when the intent carries none. onCreate
 * sets up the month/year masks and both spinners. onStart relies on that, because it fills the
 * fields from currentExperiencia and picks spinner items by their index in the lists built there.
 * salvar builds a new object from the fields, checks it, copies the old id when editing and passes
 * it to ExperienciaProfissionalDAO under the user's firebaseUID. excluir removes the current
 * record, and both actions close the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_historico_profissional.*
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.EnderecoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.ExperienciaProfissionalDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.ExperienciaProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil

class HistoricoProfissionalActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    /**
     * Record being edited. It is null in create mode, and onStart, salvar and excluir each branch
     * on that.
     */
    var currentExperiencia: ExperienciaProfissional? = null
    /**
     * Set on the first fill so a later onStart does not overwrite what the user has typed since.
     */
    private var camposPreenchidos = false

    /**
     * Kept as a field so onStart can turn the stored tipoExperiencia string into a spinner
     * position.
     */
    private lateinit var listaTipoExperienciaProfissional: ArrayList<String>

    private lateinit var listaUf: ArrayList<String>
    /**
     * Not lenient, so an out-of-range part such as month 13 fails to parse instead of rolling over
     * into the next year.
     */
    val format = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }

    companion object {
        /**
         * Intent key under which the caller passes the ExperienciaProfissional to edit.
         */
        val EXPERIENCIA_PROFISSIONAL_EXTRA = "EXPERIENCIA_PROFISSIONAL_EXTRA"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_historico_profissional)
        title = getString(R.string.title_historico_profissional)

        preferencesHelper = PreferencesHelper(this)

        // The safe cast yields null when the extra is missing or of another type, which puts the
        // screen in create mode.
        currentExperiencia = intent.getSerializableExtra(EXPERIENCIA_PROFISSIONAL_EXTRA) as? ExperienciaProfissional

        // salvar prefixes "01/" to this text and parses it as dd/MM/yyyy, so the field is expected
        // to hold MM/yyyy.
        et_Entrada_HistoricoProfissional.addTextChangedListener(MaskEditUtil.mask(
                et_Entrada_HistoricoProfissional, MaskEditUtil.FORMAT_MONTH_YEAR))

        et_Saida_HistoricoProfissional.addTextChangedListener(MaskEditUtil.mask(
                et_Saida_HistoricoProfissional, MaskEditUtil.FORMAT_MONTH_YEAR))

        //SPINNER
        listaUf = EnderecoDAO.getListaUF()
        val adapterUf = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaUf)
        adapterUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerUfExperienciaProfissional.adapter = adapterUf

        // Types are stored by their display text, so a saved record only reselects its type if the
        // string matches one of these exactly.
        listaTipoExperienciaProfissional = arrayListOf("Estágio", "Efetivo")
        val adapterTipoExperienciaProfissional = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaTipoExperienciaProfissional)
        adapterTipoExperienciaProfissional.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTipoExperienciaProfissional.adapter = adapterTipoExperienciaProfissional
    }

    override fun onStart() {
        super.onStart()
        // The fields are filled from currentExperiencia on the first start only, so returning to
        // this screen keeps unsaved edits.
        if (currentExperiencia != null && !camposPreenchidos) {
            camposPreenchidos = true
            et_NomeEmpresa_HistoricoProfissional.setText(currentExperiencia!!.empresa)
            et_NomeCargo_HistoricoProfissional.setText(currentExperiencia!!.cargo)

            spinnerUfExperienciaProfissional.setSelection(listaUf.indexOf(currentExperiencia!!.uf))
            spinnerTipoExperienciaProfissional.setSelection(listaTipoExperienciaProfissional.indexOf(currentExperiencia!!.tipoExperiencia))
            et_Municipio_HistoricoProfissional.setText(currentExperiencia!!.municipio)

            if (currentExperiencia!!.entrada != null) {
                // Shown as MM/yyyy, the same shape salvar parses back after adding the day.
                et_Entrada_HistoricoProfissional.setText(SimpleDateFormat("MM/yyyy").format(currentExperiencia!!.entrada!!))
            }
            if (currentExperiencia!!.saida != null) {
                et_Saida_HistoricoProfissional.setText(SimpleDateFormat("MM/yyyy").format(currentExperiencia!!.saida!!))
            }

            et_Atribuicoes_HistoricoProfissional.setText(currentExperiencia!!.atribuicoes)

        }else if (currentExperiencia == null) {
            // With no record there is nothing to delete, so the button is hidden.
            btn_Excluir_HistoricoProfissional.visibility = View.GONE
        }

        // Reloaded on every start, before renderizarTela, so accessibility settings changed while
        // this screen was away are applied on return.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    fun salvar(view: View) {
        // A fresh object is built instead of changing currentExperiencia, so a save that fails
        // validation leaves the passed record untouched.
        val experiencia = ExperienciaProfissional()

        experiencia.empresa = et_NomeEmpresa_HistoricoProfissional.text.toString()

        // Company is the only required text field. The other fields may be saved empty.
        if (experiencia.empresa.isNullOrBlank()) {
            mostrarMensagem("Atenção", getString(R.string.nome_empresa_obrigatorio), this)
            et_NomeEmpresa_HistoricoProfissional.requestFocus()
            return
        }

        experiencia.cargo = et_NomeCargo_HistoricoProfissional.text.toString()
        experiencia.tipoExperiencia = spinnerTipoExperienciaProfissional.selectedItem.toString()
        experiencia.uf = spinnerUfExperienciaProfissional.selectedItem.toString()
        experiencia.municipio = et_Municipio_HistoricoProfissional.text.toString()
        experiencia.atribuicoes = et_Atribuicoes_HistoricoProfissional.text.toString()

        //início
        if (et_Entrada_HistoricoProfissional.text.toString().isNotBlank()) {
            try {
                // The day is fixed to 01. For example "03/2020" parses to 1 March 2020, while
                // "13/2020" fails under the non-lenient format and the save stops with a message.
                experiencia.entrada = format.parse("01/" + et_Entrada_HistoricoProfissional.text.toString())
            } catch (e : Exception) {
                mostrarMensagem("Atenção", "Data de entrada com formato inválido. Formato correto: dd/MM/yyyy", this)
                return
            }
        }

        //saída
        if (et_Saida_HistoricoProfissional.text.toString().isNotBlank()) {
            try {
                experiencia.saida = format.parse("01/" + et_Saida_HistoricoProfissional.text.toString())
            } catch (e : Exception) {
                mostrarMensagem("Atenção", "Data de saída com formato inválido. Formato correto: dd/MM/yyyy", this)
                return
            }
        }

        // Checked only when both dates are set, and equal months pass because compareTo returns 0.
        // With entry 05/2021 and exit 03/2021 the result is positive, so the exit is cleared and
        // the save stops.
        if (experiencia.entrada != null && experiencia.saida != null) {
            if ((experiencia.entrada!!.compareTo(experiencia.saida!!)) > 0) {
                et_Saida_HistoricoProfissional.text.clear()
                mostrarMensagem("Atenção", "A saída não pode ser menor que o início!", this)
                et_Saida_HistoricoProfissional.requestFocus()
                return
            }
        }

        // The id is copied so the DAO receives the existing record's id instead of a new record's.
        if (currentExperiencia != null) {
            experiencia.id = currentExperiencia!!.id
        }

        // The screen closes right after this call returns.
        ExperienciaProfissionalDAO.salvarExperiencia(experiencia, preferencesHelper!!.firebaseUID)

        finish()
    }

    fun excluir(view: View) {
        if (currentExperiencia != null) {
            // In create mode nothing is removed and the screen just closes.
            ExperienciaProfissionalDAO.removerExperiencia(currentExperiencia!!.id, preferencesHelper!!.firebaseUID)
        }

        finish()
    }
}
