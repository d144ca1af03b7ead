/*
 * Edits a single academic record (degree, institution, course, start and end month, term) and
 * saves or deletes it through InformacoesAcademicasDAO under the user's firebaseUID from
 * PreferencesHelper. An existing record arrives serialized in the intent extra, fills the fields
 * once on the first onStart, and puts the screen in edit mode; without one the delete button is
 * hidden. Start and end fields take month/year text and are parsed as the first day of that month.
 * End and term are mutually exclusive: text watchers clear and disable one while the other has
 * text. Both buttons call finish() once their DAO call returns.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_informacoes_academicas.*
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.InformacoesAcademicasDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.InformacaoAcademica
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil

class InformacoesAcademicasActivity : AppCompatActivity(), IAcessibilidade {

    companion object {
        /**
         * Intent extra key for the record to edit; the value is read back with a safe cast, so a
         * missing or wrongly typed extra means a new record.
         */
        val INFORMACOES_ACADEMICAS_EXTRA: String = "INFORMACOES_ACADEMICAS_EXTRA"
    }

    override var adaptacoes: AdaptacoesApp? = null

    /**
     * Null means a new record; otherwise its id is reused on save and it is the record removed on
     * delete.
     */
    var currentInformacaoAcademica: InformacaoAcademica? = null
    /**
     * Set on the first onStart that fills the fields, so later restarts of the activity do not
     * overwrite what the user typed.
     */
    private var camposPreenchidos = false

    var preferencesHelper: PreferencesHelper? = null

    /**
     * Non-lenient, so an impossible month such as "13/2020", parsed as "01/13/2020", throws
     * ParseException instead of rolling into the next year.
     */
    val format = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }
    /**
     * Only used to turn stored dates back into month/year text when filling the fields.
     */
    val formatMMyyyy = SimpleDateFormat("MM/yyyy")

    /**
     * The spinner shows these strings, and onStart finds the stored degree by its index in this
     * list, so stored values must match an entry exactly.
     */
    var grausDeFormacao: ArrayList<String> = arrayListOf(
            "Técnico",
            "Graduação",
            "Especialização",
            "Mestrado",
            "Doutorado")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        renderizarTema(this)

        setContentView(R.layout.activity_informacoes_academicas)
        this.title = getString(R.string.title_informacoes_academicas)

        preferencesHelper = PreferencesHelper(this)

        // Reading the extra here and filling the fields in onStart means the layout is already
        // inflated when the fields are set.
        this.currentInformacaoAcademica = intent.getSerializableExtra(INFORMACOES_ACADEMICAS_EXTRA) as? InformacaoAcademica

        var adapterGrausDeFormacao = ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, grausDeFormacao)
        adapterGrausDeFormacao.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item)

        spinnerGrauFormacao.adapter = adapterGrausDeFormacao

        et_Inicio_InformacoesAcademicas.addTextChangedListener(
                MaskEditUtil.mask(et_Inicio_InformacoesAcademicas, MaskEditUtil.FORMAT_MONTH_YEAR))

        et_Termino_InformacoesAcademicas.addTextChangedListener(
                MaskEditUtil.mask(et_Termino_InformacoesAcademicas, MaskEditUtil.FORMAT_MONTH_YEAR))

        /**
         * A ideia neste método é que a partir do momento em que o campo "término" seja preenchido,
         * o campo período ficará desabilitado, e vice-versa.
         */
        et_Termino_InformacoesAcademicas.addTextChangedListener(object: TextWatcher {
            // Typing an end date wipes the term; clearing it fires the term watcher below, which
            // sees blank text and leaves the end field enabled.
            override fun afterTextChanged(s: Editable?) {
                if (et_Termino_InformacoesAcademicas?.text.toString().isNullOrBlank()) {
                    et_Periodo_InformacoesAcademicas.isEnabled = true
                } else {
                    et_Periodo_InformacoesAcademicas.text.clear()
                    et_Periodo_InformacoesAcademicas.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        et_Periodo_InformacoesAcademicas.addTextChangedListener(object: TextWatcher {
            // Mirror of the end-field watcher: any term text clears and locks the end date, and an
            // empty term unlocks it again.
            override fun afterTextChanged(s: Editable?) {
                if (et_Periodo_InformacoesAcademicas?.text.toString().isNullOrBlank()) {
                    et_Termino_InformacoesAcademicas.isEnabled = true
                } else {
                    et_Termino_InformacoesAcademicas.text.clear()
                    et_Termino_InformacoesAcademicas.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_InstituicaoDeEnsino_InformacoesAcademicas.requestFocus()
    }

    /**
     * Only compares when both fields hold exactly seven characters, the length of a full "MM/yyyy"
     * value; partial input is ignored and the method does nothing.
     */
    @Throws(ParseException::class)
    fun validarDatas(){
        if(!et_Inicio_InformacoesAcademicas.text.toString().isNullOrBlank() &&
                !et_Termino_InformacoesAcademicas.text.toString().isNullOrBlank() &&
                et_Inicio_InformacoesAcademicas.text.toString().length == 7 &&
                et_Termino_InformacoesAcademicas.text.toString().length == 7){

            val inicio = format.parse("01/" + et_Inicio_InformacoesAcademicas.text.toString())
            val termino = format.parse("01/" + et_Termino_InformacoesAcademicas.text.toString())

            // Example: start "03/2020" and end "01/2020" give 2020-03-01 > 2020-01-01, so the end
            // is cleared, a warning is shown and focus returns to the end field. Equal months
            // pass.
            if(inicio > termino){
                et_Termino_InformacoesAcademicas.text.clear()
                mostrarMensagem("Atenção","O término não pode ser menor que o início!", this)
                et_Termino_InformacoesAcademicas.requestFocus()
                return
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The fields are filled on the first start only, so returning to this screen keeps unsaved
        // edits.
        if(currentInformacaoAcademica != null && !camposPreenchidos){
            camposPreenchidos = true
            spinnerGrauFormacao.setSelection(grausDeFormacao.indexOf(currentInformacaoAcademica!!.grauDeFormacao))

            et_InstituicaoDeEnsino_InformacoesAcademicas.setText(currentInformacaoAcademica!!.instituicaoDeEnsino)

            et_NomeDoCurso_InformacoesAcademicas.setText(currentInformacaoAcademica!!.nomeDoCurso)

            if(currentInformacaoAcademica!!.inicio != null){
                et_Inicio_InformacoesAcademicas.setText(formatMMyyyy.format(currentInformacaoAcademica!!.inicio!!))
            }

            if(currentInformacaoAcademica!!.termino != null){
                et_Termino_InformacoesAcademicas.setText(formatMMyyyy.format(currentInformacaoAcademica!!.termino!!))
            }

            // A term of zero or less is treated as empty. Because setting the term fires its
            // watcher, a record holding both an end date and a term shows only the term, with the
            // end field cleared.
            if(currentInformacaoAcademica!!.periodo > 0){
                et_Periodo_InformacoesAcademicas.setText(currentInformacaoAcademica!!.periodo.toString())
            }
        } else if(currentInformacaoAcademica == null) {
            // A new record has nothing to delete.
            btn_Excluir_InformacoesAcademicas.visibility = View.GONE
        }

        // Accessibility settings are reloaded on every start, so changes made on another screen
        // apply when the user returns here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * Validates in screen order and stops at the first failure, showing a message and focusing the
     * offending field; nothing is saved unless all checks pass.
     */
    @Throws(ParseException::class)
    fun salvarInformacoesAcademicas(view: View){
        var informacaoAcademica = InformacaoAcademica()

        informacaoAcademica.grauDeFormacao = spinnerGrauFormacao.selectedItem.toString()

        if(informacaoAcademica.grauDeFormacao.isNullOrBlank()) {
            mostrarMensagem("Atenção", getString(R.string.grau_formacao_obrigatorio), this)
            spinnerGrauFormacao.requestFocus()
            return
        }

        informacaoAcademica.instituicaoDeEnsino = et_InstituicaoDeEnsino_InformacoesAcademicas.text.toString()
        if(informacaoAcademica.instituicaoDeEnsino.isNullOrBlank()) {
            mostrarMensagem("Atenção", getString(R.string.instituicao_ensino_obrigatorio), this)
            et_InstituicaoDeEnsino_InformacoesAcademicas.requestFocus()
            return
        }

        informacaoAcademica.nomeDoCurso = et_NomeDoCurso_InformacoesAcademicas.text.toString()
        if(informacaoAcademica.nomeDoCurso.isNullOrBlank()) {
            mostrarMensagem("Atenção", getString(R.string.nome_curso_obrigatorio), this)
            et_NomeDoCurso_InformacoesAcademicas.requestFocus()
            return
        }

        if(!et_Inicio_InformacoesAcademicas.text.toString().isNullOrBlank()) {
            try {
                // Blank start or end dates are allowed and stay unset; only non-blank text must
                // parse after the "01/" day prefix.
                informacaoAcademica.inicio = format.parse("01/" + et_Inicio_InformacoesAcademicas.text.toString())
            } catch (excecao: Exception){
                mostrarMensagem("Atenção",
                        "Data de entrada com formato inválido. Formato correto: dd/MM/yyyy", this)
                return
            }
        }

        if(!et_Termino_InformacoesAcademicas.text.toString().isNullOrBlank()) {
            try {
                informacaoAcademica.termino = format.parse("01/" + et_Termino_InformacoesAcademicas.text.toString())
            } catch (excecao: Exception){
                mostrarMensagem("Atenção",
                        "Data de saída com formato inválido. Formato correto: dd/MM/yyyy", this)
                return
            }
        }

        // Both dates have already parsed successfully above, so here validarDatas only decides
        // whether the end date is earlier than the start.
        validarDatas()

        // validarDatas limpa o término quando ele é anterior ao início; nesse caso não salva
        if(informacaoAcademica.termino != null && et_Termino_InformacoesAcademicas.text.toString().isBlank()) {
            return
        }

        if(!et_Periodo_InformacoesAcademicas.text.toString().isNullOrBlank()){
            // Left at the model default when blank; the field is locked while an end date exists,
            // so normally only one of term and end date is saved.
            informacaoAcademica.periodo = et_Periodo_InformacoesAcademicas.text.toString().toInt()
        }

        // Copying the id makes the DAO receive the edited record's id rather than the new object's
        // default id.
        if(currentInformacaoAcademica != null)
            informacaoAcademica.id = currentInformacaoAcademica!!.id

        InformacoesAcademicasDAO.salvarInformacaoAcademica(informacaoAcademica, preferencesHelper!!.firebaseUID)

        finish()
    }

    fun excluirInformacoesAcademicas(view: View){
        // With no current record the screen just closes, although the button is normally hidden in
        // that case.
        if(currentInformacaoAcademica != null)
            InformacoesAcademicasDAO.removerInformacaoAcademica(currentInformacaoAcademica!!.id,
                    preferencesHelper!!.firebaseUID)
        finish()
    }
}
