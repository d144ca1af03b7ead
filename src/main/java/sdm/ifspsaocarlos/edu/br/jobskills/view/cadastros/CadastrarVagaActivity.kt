/*
 * Shows a form that either creates a job opening (Vaga) or edits one passed in through the intent.
 * onCreate fills the two spinners from fixed lists. For an existing Vaga it copies that Vaga into
 * the form; for a new one it fetches the signed-in user's CNPJ and name asynchronously. salvar
 * copies the form back into currentVaga, saves it under the stored Firebase UID and closes the
 * screen. The three navigation handlers open lists keyed by the Vaga's id, and their buttons are
 * hidden for a new Vaga.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button

import java.util.Date

import kotlinx.android.synthetic.main.activity_cadastrar_vaga.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.UsersDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.VagaDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaCandidatosVagaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaHabilidadesProfissionaisActivity

class CadastrarVagaActivity : AppCompatActivity(), IAcessibilidade {
    override var adaptacoes: AdaptacoesApp?  = null
    /**
     * Null only until onCreate finishes. After that it holds either the passed-in Vaga or a fresh
     * one, which is why the handlers dereference it with !!.
     */
    var currentVaga: Vaga?           = null
    private var mProgressBar: ProgressDialog? = null
    var preferencesHelper: PreferencesHelper?  = null
    /**
     * The spinner position for an existing Vaga comes from indexOf on this list, so its order and
     * spelling must match the stored values. A value not in the list gives -1.
     */
    var nivelExperiencia = arrayListOf<String>("Júnior", "Pleno", "Sênior")
    var tipoVaga = arrayListOf("Estágio", "Efetivo")

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate because onStart reads it with !!.
        preferencesHelper = PreferencesHelper(this)
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_cadastrar_vaga)

        val listaNivelAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, nivelExperiencia)
        listaNivelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_Vaga_NivelExperiencia!!.adapter = listaNivelAdapter

        val listaTipoVaga = ArrayAdapter(this, android.R.layout.simple_spinner_item, tipoVaga)
        listaTipoVaga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_TipoVaga!!.adapter = listaTipoVaga

        // Both checks are needed: a launch with no extras at all, or with other extras, is treated
        // as a new Vaga.
        if (intent.extras != null && intent.extras.containsKey(CADASTRAR_VAGA_EXTRA)) {
            currentVaga = intent.getSerializableExtra(CADASTRAR_VAGA_EXTRA) as Vaga?
        }
        if (currentVaga == null) {
            // novo
            currentVaga = Vaga()
            // Only new Vagas load the company data from the user's profile. When editing, the
            // company fields come from the stored Vaga.
            loadDataAsync()
            // Apenas para vagas existentes
            findViewById<Button>(R.id.btn_Ver_Candidatos).visibility = View.GONE
            findViewById<Button>(R.id.btnHabilidadesRequeridas).visibility = View.GONE
            findViewById<Button>(R.id.btnHabilidadesObrigatorias).visibility = View.GONE
        } else {
            // editar
            et_Vaga_CnpjEmpresa.setText(currentVaga!!.cnpjEmpresa)
            et_Vaga_NomeEmpresa.setText(currentVaga!!.nomeEmpresa)
            spinner_Vaga_NivelExperiencia.setSelection(nivelExperiencia.indexOf(currentVaga!!.nivelExperiencia))
            spinner_TipoVaga.setSelection(tipoVaga.indexOf(currentVaga!!.tipoVaga))
            et_Vaga_Setor.setText(currentVaga!!.setor)
            et_Vaga_Descricao.setText(currentVaga!!.descricao)
            et_Vaga_NumeroVagas.setText(currentVaga!!.numeroVagas.toString())
            et_Vaga_MinimoProfissional.setText(currentVaga!!.minimoCompatibilidadeProfissional.toString())
            et_Vaga_MinimoAcessibilidade.setText(currentVaga!!.minimoCompatibilidadeAcessibilidade.toString())
            sw_Vaga_PermiteCandidatura.isChecked = currentVaga!!.permiteCandidatura
            sw_Vaga_Encerrada.isChecked = currentVaga!!.encerrada
            currentVaga!!.dataPublicacao = Date()
        }

        // This is assigned after loadDataAsync is called. The launched coroutine is posted to the
        // main thread, so it runs only after onCreate returns, by which time the dialog exists.
        mProgressBar = ProgressDialog(this)
        // The company fields are hidden in both modes but still hold the values that salvar copies
        // into the Vaga.
        et_Vaga_CnpjEmpresa.visibility = View.GONE
        et_Vaga_NomeEmpresa.visibility = View.GONE
        // Formats the CNPJ with the mask while text is set or typed.
        et_Vaga_CnpjEmpresa.addTextChangedListener(MaskEditUtil.mask(et_Vaga_CnpjEmpresa, MaskEditUtil.FORMAT_CNPJ))

        title = getString(R.string.cadastrar_vaga)
    }

    public override fun onStart() {
        super.onStart()
        // The settings are reloaded on every start, so changes made on other screens apply when
        // the user returns here.
        this.adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * runBlocking returns almost at once. A GlobalScope job is not its child, so it only yields
     * the Job without waiting for the lookup.
     */
    fun loadDataAsync(): Job = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.show()
            // Suspends without blocking the main thread until the DAO callback delivers the
            // Usuario for the stored UID.
            var user = awaitCallback<Usuario> { cb -> UsersDAO.buscarUsuario(cb, PreferencesHelper(this@CadastrarVagaActivity).firebaseUID) }
            et_Vaga_CnpjEmpresa.setText(user.cnpj)
            et_Vaga_NomeEmpresa.setText(user.nome)
            mProgressBar!!.hide()
            // Reapplies the accessibility rendering after the fields have been filled.
            renderizarTela(this@CadastrarVagaActivity)
        }
    }

    fun salvar(view: View) {
        currentVaga!!.cnpjEmpresa = et_Vaga_CnpjEmpresa.text.toString()
        currentVaga!!.nomeEmpresa = et_Vaga_NomeEmpresa.text.toString()
        currentVaga!!.nivelExperiencia = spinner_Vaga_NivelExperiencia.selectedItem.toString()
        currentVaga!!.tipoVaga = spinner_TipoVaga.selectedItem.toString()
        currentVaga!!.setor = et_Vaga_Setor.text.toString()
        currentVaga!!.descricao = et_Vaga_Descricao.text.toString()
        // Empty text, or a number too big for an Int, is not saved: the user is asked for it.
        currentVaga!!.numeroVagas = et_Vaga_NumeroVagas.text.toString().toIntOrNull() ?: run {
            // Returns before the date, the switches or the save are touched, so nothing is stored
            // and the form stays open.
            mostrarMensagem("Atenção", "Informe o número de vagas.", this)
            return
        }
        currentVaga!!.dataPublicacao = Date()
        currentVaga!!.permiteCandidatura = sw_Vaga_PermiteCandidatura.isChecked
        currentVaga!!.encerrada = sw_Vaga_Encerrada.isChecked

        val minimoProfissional = et_Vaga_MinimoProfissional.text.toString()
        // An empty field keeps the Vaga's current value: the stored one when editing, or the Vaga
        // default when the Vaga is new.
        if (!et_Vaga_MinimoProfissional.text.toString().isNullOrEmpty()) {
            currentVaga!!.minimoCompatibilidadeProfissional = minimoProfissional.toDouble()
        }
        val minimoAcessibilidade = et_Vaga_MinimoAcessibilidade.text.toString()
        if (!et_Vaga_MinimoAcessibilidade.text.toString().isNullOrEmpty()) {
            currentVaga!!.minimoCompatibilidadeAcessibilidade = minimoAcessibilidade.toDouble()
        }

        // The save call is not awaited; the screen closes right after starting it.
        VagaDAO.salvarVaga(currentVaga!!, PreferencesHelper(this).firebaseUID)
        finish()
    }

    fun verHabilidadesRequeridas(view: View) {
        val intent = Intent(applicationContext, ListaHabilidadesProfissionaisActivity::class.java)
        // The list key is the id plus a suffix, so id "42" gives "42-req". The obligatory list
        // below uses "-obr".
        intent.putExtra(ListaHabilidadesProfissionaisActivity.LISTA_HABILIDADES_PROFISSIONAIS_EXTRA, "${ currentVaga!!.id }-req")
        startActivity(intent)
    }

    fun verHabilidadesObrigatorias(view: View) {
        val intent = Intent(applicationContext, ListaHabilidadesProfissionaisActivity::class.java)
        intent.putExtra(ListaHabilidadesProfissionaisActivity.LISTA_HABILIDADES_PROFISSIONAIS_EXTRA, "${ currentVaga!!.id }-obr")
        startActivity(intent)
    }

    fun verCandidatos(view: View) {
        // Copies the field into a local so the null check allows a smart cast. With no Vaga,
        // nothing is opened.
        val vaga = currentVaga
        if (vaga != null) {
            val intent = Intent(applicationContext, ListaCandidatosVagaActivity::class.java)
            intent.putExtra(ListaCandidatosVagaActivity.LISTA_CANDIDATOS_VAGA, vaga.id)
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Key for the extra that carries the Vaga to edit as a Serializable.
         */
        val CADASTRAR_VAGA_EXTRA = "CADASTRAR_VAGA_EXTRA"
    }
}
