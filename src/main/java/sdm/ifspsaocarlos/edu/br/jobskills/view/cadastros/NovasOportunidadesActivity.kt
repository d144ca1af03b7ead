/*
 * A screen where the user sets a distance and two minimum scores, then searches for job openings
 * in a coroutine on the main dispatcher. onCreate applies the theme, sets the layout and creates
 * one progress dialog. onStart reloads the accessibility settings and redraws the screen. buscar
 * reads the three fields, loads the user's required adaptations and professional skills, and
 * passes them with the filters to VagaDAO. A non-empty result opens MatchVagaActivity; an empty
 * one shows a message instead.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import kotlinx.android.synthetic.main.activity_novas_oportunidades.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.AdequacoesNecessariasDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.HabilidadesProfissionaisDAO
import sdm.ifspsaocarlos.edu.br.jobskills.dao.VagaDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

class NovasOportunidadesActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null

    private var mProgressBar: ProgressDialog? = null
    var preferencesHelper: PreferencesHelper? = null
    /**
     * Holds the job started by the latest buscar call. Each call overwrites it, so onDestroy
     * cancels only the most recent search.
     */
    private var busca: Job? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_novas_oportunidades)

        preferencesHelper = PreferencesHelper(this)

        title = getString(R.string.title_novas_oportunidades)

        // This single dialog is reused by every search and is released in onDestroy.
        mProgressBar = ProgressDialog(this)
    }

    override fun onStart()
    {
        super.onStart()
        // This runs on every onStart, so settings changed while the screen was stopped take effect
        // when it comes back.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    override fun onDestroy()
    {
        // A search still running must not show its dialog, message or results once the screen is
        // gone.
        busca?.cancel()
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    /**
     * launch does not wait for its coroutine, so runBlocking returns as soon as the search is
     * queued. The body then runs later on the main dispatcher.
     */
    fun buscar(view: View) = runBlocking {

        busca = GlobalScope.launch(Dispatchers.Main) {
            mProgressBar!!.setMessage(getString(R.string.buscando_vagas))
            mProgressBar!!.show()

            // An empty field, or one with no number such as a lone point, leaves the filter at 0.0;
            // a comma is read as the decimal point.
            var proximidade: Double = 0.0
            if (et_BuscaVaga_Km.text != null && et_BuscaVaga_Km.text.isNotEmpty())
                proximidade = et_BuscaVaga_Km.text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0

            var minimoAcessibildade: Double = 0.0
            if (et_BuscaVaga_MinAcess.text != null && et_BuscaVaga_MinAcess.text.isNotEmpty())
                minimoAcessibildade = et_BuscaVaga_MinAcess.text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0

            var minimoProfissional: Double = 0.0
            if (et_BuscaVaga_MinProf.text != null && et_BuscaVaga_MinProf.text.isNotEmpty())
                minimoProfissional = et_BuscaVaga_MinProf.text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0


            // The three lookups run one after another because buscarVagas needs both finished
            // lists. All three use the same firebaseUID from preferences.
            val listaAcessibilidades: ArrayList<AdequacaoNecessaria> = awaitCallback {
                AdequacoesNecessariasDAO.getAdequacoesNecessarias(
                        it,
                        preferencesHelper!!.firebaseUID
                )
            }

            val listaHabilidades: ArrayList<HabilidadeProfissional> = awaitCallback {
                HabilidadesProfissionaisDAO.getHabilidadesProfissionais(
                        it,
                        preferencesHelper!!.firebaseUID
                )
            }


            // The literal true and the Maps API key are passed through unchanged. How they are
            // used is up to VagaDAO.
            val vagas: ArrayList<VagaModel> = awaitCallback {
                VagaDAO.buscarVagas(
                        it,
                        proximidade,
                        minimoAcessibildade,
                        minimoProfissional,
                        listaAcessibilidades,
                        listaHabilidades,
                        true,
                        preferencesHelper!!.firebaseUID,
                        resources.getString(R.string.google_maps_api_key)
                )
            }

            for (vaga in vagas)
                println(vagas.toString())

            // hide keeps the dialog so the next search can show it again.
            mProgressBar!!.hide()

            // For example, if all three filters are 0.0 and buscarVagas returns an empty list, the
            // user sees the "no openings found" message and no new screen opens.
            if (vagas.size == 0)
                mostrarMensagem("Atenção", getString(R.string.nenhuma_vaga_encontrada), this@NovasOportunidadesActivity)
            else
            {
                val intent = Intent(applicationContext, MatchVagaActivity::class.java)
                // The whole result list travels in the Intent under MatchVagaActivity's own key.
                intent.putExtra(MatchVagaActivity.MATCH_VAGA_EXTRA, vagas)
                startActivity(intent)
            }

        }

    }
}
