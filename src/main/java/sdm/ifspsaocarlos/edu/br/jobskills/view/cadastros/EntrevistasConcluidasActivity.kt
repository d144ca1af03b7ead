/*
 * Screen for completed interviews that applies the theme, sets its layout and title, and on each
 * start takes the accessibility settings from preferences before rendering the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class EntrevistasConcluidasActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        renderizarTema(this)

        setContentView(R.layout.activity_entrevistas_concluidas)
        this.setTitle(getString(R.string.title_entrevistas_concluidas))

        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()

        // Read again on each start, not only in onCreate, so returning to this screen picks up new
        // settings.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade

        renderizarTela(this)
    }
}
