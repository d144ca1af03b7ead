/*
 * Shows a text message received in the intent and returns RESULT to the caller however the screen
 * is closed. The theme is applied before setContentView. The accessibility settings are reloaded
 * from preferences on every onStart, not only on creation.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class MensagemActivity : AppCompatActivity(), IAcessibilidade {
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper:PreferencesHelper? = null

    companion object {
        val MENSAGEM_EXTRA : String = "MENSAGEM_EXTRA"
        /**
         * Result code set on both exit paths, the voltar button and the back key.
         */
        val RESULT : Int = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_mensagem)

        title = getString(R.string.jobskills)

        preferencesHelper = PreferencesHelper(this)

        /**
         * Captura o message enviado pela Activity
         */
        if (intent.hasExtra(MENSAGEM_EXTRA)) {
            // If the extra is present but null, Kotlin's toString on a nullable value yields the
            // text "null" instead of throwing.
            val mensagem = intent.getStringExtra(MENSAGEM_EXTRA).toString()
            val tv = this.findViewById<TextView>(R.id.et_Mensagem)
            tv.text =  mensagem
        }
    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * Same effect as the back key, so the caller receives RESULT either way.
     */
    fun voltar(view : View){
        setResult(RESULT)
        finish()
    }

    override fun onBackPressed() {
        setResult(RESULT)
        finish()
    }
}
