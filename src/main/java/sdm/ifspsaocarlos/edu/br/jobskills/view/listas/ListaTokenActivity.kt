/*
 * Screen for the token list layout that applies the theme before inflating the view, then reloads
 * accessibility settings from preferences and rerenders on each start.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class ListaTokenActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_lista_token)
        preferencesHelper = PreferencesHelper(this)
        title = getString(R.string.lista_tokens)
    }

    override fun onStart() {
        super.onStart()
        // Reading the settings in onStart rather than onCreate picks up changes made while this
        // screen was in the background.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }
}
