/*
 * Shows the student evaluation screen. onCreate inflates the layout, sets the title and reads the
 * Discente passed under AVALIACAO_DISCENTES_EXTRA, while onStart reloads accessibility settings
 * from PreferencesHelper into adaptacoes and renders the screen with them.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Discente

class AvaliacaoDiscenteActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    var currentDiscente: Discente? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_avaliacao_discente)
        preferencesHelper = PreferencesHelper(this)

        title = getString(R.string.avaliacao_discente)


        // The extra may be absent, so the cast is to the nullable type and currentDiscente stays
        // null when no Discente was sent.
        currentDiscente = intent.getSerializableExtra(AVALIACAO_DISCENTES_EXTRA) as Discente?
        currentDiscente?.let {
        }
    }

    override fun onStart() {
        super.onStart()
        // The !! relies on onCreate having set the helper, which it does before any onStart.
        // Reading settings here instead of in onCreate picks up changes each time the screen
        // becomes visible again.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        this.renderizarTela(this)
    }

    companion object {
        /**
         * Intent key shared with CadastroDiscentesActivity.avaliar, which stores the Discente
         * under it.
         */
        val AVALIACAO_DISCENTES_EXTRA = "AVALIACAO_DISCENTES_EXTRA"
    }


}
