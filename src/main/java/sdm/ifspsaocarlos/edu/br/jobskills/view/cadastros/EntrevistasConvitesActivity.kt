/*
 * Shows the interviews and invitations screen: onCreate sets its layout and title and creates the
 * preferences helper, then each onStart reloads the accessibility settings before rendering.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class EntrevistasConvitesActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so it acts before the layout is inflated.
        renderizarTema(this)
        setContentView(R.layout.activity_entrevistas_convites)

        title = getString(R.string.title_entrevistas_convites)

        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()
        // Read again on every start, before renderizarTela runs; the !! relies on onCreate having
        // already created the helper.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }
}
