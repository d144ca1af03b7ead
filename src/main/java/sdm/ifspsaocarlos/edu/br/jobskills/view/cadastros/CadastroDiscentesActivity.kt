/*
 * Shows the student registration screen and leads from it to the evaluation screen. onCreate reads
 * an optional Discente from the intent and hides the evaluate button when none was sent. onStart
 * reloads accessibility settings and renders the screen. avaliar and salvar take the clicked View
 * and can start AvaliacaoDiscenteActivity carrying currentDiscente.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Discente

class CadastroDiscentesActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    var currentDiscente: Discente? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so it runs ahead of layout inflation.
        renderizarTema(this)
        setContentView(R.layout.activity_cadastro_discentes)
        preferencesHelper = PreferencesHelper(this)

        title = getString(R.string.cadastro_discentes)


        // A null result means no Discente was passed, and that null drives both the hidden button
        // below and the branch in salvar.
        currentDiscente = intent.getSerializableExtra(CADASTRO_DISCENTES_EXTRA) as Discente?

        if(currentDiscente == null){
            val  btnAvaliacao = findViewById<Button>(R.id.btn_AvaliarDiscente)
            btnAvaliacao.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshed on every onStart so that settings changed elsewhere apply when the user
        // returns. The !! depends on onCreate having set preferencesHelper.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        this.renderizarTela(this)
    }

    /**
     * Ir para a página de avaliação do Discente
     */
    fun avaliar(view: View){
        val intent = Intent(applicationContext, AvaliacaoDiscenteActivity::class.java)
        // currentDiscente may be null here. In that case the extra is stored as null, and the
        // evaluation screen reads null back.
        intent.putExtra(AvaliacaoDiscenteActivity.AVALIACAO_DISCENTES_EXTRA, currentDiscente)
        startActivity(intent)
    }
    /**
     * Sem discente atual, segue para a avaliação
     */
    fun salvar(view: View){
        // Only a null currentDiscente leads on to the evaluation screen. When a Discente is set,
        // the call does nothing.
        if(currentDiscente == null){
            this.avaliar(view);
        }
    }

    companion object {
        /**
         * Key that callers use to pass a Discente into this screen.
         */
        val CADASTRO_DISCENTES_EXTRA = "CADASTRO_DISCENTES_EXTRA"
    }


}
