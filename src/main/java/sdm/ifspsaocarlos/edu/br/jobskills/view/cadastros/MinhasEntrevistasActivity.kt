/*
 * Sets up the activity_minhas_entrevistas screen and its title and applies accessibility settings:
 * the theme goes on before the layout is inflated, and the screen adaptations are loaded from
 * PreferencesHelper on every start.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class MinhasEntrevistasActivity : AppCompatActivity(),
        IAcessibilidade {

    //region Atributos
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.renderizarTema(this)
        setContentView(R.layout.activity_minhas_entrevistas)

        title = getString(R.string.title_minhas_entrevistas)

        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()
        // preferencesHelper is created in onCreate, which always runs before onStart, so the
        // non-null assertion holds here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        this.renderizarTela(this)
    }
    //endregion
}
