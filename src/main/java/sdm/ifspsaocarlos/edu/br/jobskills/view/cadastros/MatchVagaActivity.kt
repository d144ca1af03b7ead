/*
 * Walks through a list of job vacancies passed in the launching intent. It shows one vacancy at a
 * time in a DetalheVagaFragment, and the user can accept it, reject it or leave it for later.
 * Every action shares currentIndex: proximaVaga shows the vacancy at that index and then
 * increments it, so accept and reject read index currentIndex-1 before moving on. Accessibility
 * settings are read from PreferencesHelper on each start and applied to the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.MatchDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel
import sdm.ifspsaocarlos.edu.br.jobskills.view.DetalheVagaFragment

class MatchVagaActivity : AppCompatActivity(),
        IAcessibilidade {

    companion object {
        /**
         * The caller must put a serializable ArrayList of VagaModel under this key, because
         * onCreate casts the extra to that type.
         */
        val MATCH_VAGA_EXTRA = "MATCH_VAGA_EXTRA"
    }

    //region Atributos
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    lateinit var vagas: ArrayList<VagaModel>
    /**
     * Counts the vacancies already shown, which is also the index of the next one to show.
     */
    var currentIndex: Int = 0
        //endregion

        //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so whatever it changes is in place when the layout is
        // inflated.
        this.renderizarTema(this)
        setContentView(R.layout.activity_match_vaga)

        vagas = intent.getSerializableExtra(MATCH_VAGA_EXTRA) as ArrayList<VagaModel>
        preferencesHelper = PreferencesHelper(this)
        // After a rotation the index goes on from where it was; the fragment shown comes back too.
        currentIndex = savedInstanceState?.getInt("currentIndex") ?: 0

        title = getString(R.string.title_novas_oportunidades)
    }

    override fun onStart() {
        super.onStart()
        // The settings are reloaded on every start, so changes made on another screen apply when
        // the user comes back here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        this.renderizarTela(this)

        // Only the first start shows a vacancy; a return to the foreground keeps the one shown.
        if (currentIndex == 0) proximaVaga()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentIndex", currentIndex)
    }
    //endregion

    //region Ações de Match
    fun proximaVaga() {
        // Finishes on an empty list or once every vacancy has been used. With 3 vacancies, the
        // first three calls show indexes 0, 1 and 2, and the fourth sees 3 >= 3 and closes the
        // screen.
        when (vagas.size <= 0 || currentIndex >= vagas.size ){
            true -> {
                finish()
            }
            else -> {
                val fragment = DetalheVagaFragment()
                val bundle = Bundle()
                bundle.putSerializable(DetalheVagaFragment.DETALHE_VAGA_EXTRA,
                        vagas.get(currentIndex))
                fragment.arguments = bundle

                currentIndex++

                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.fl_MatchVaga, fragment)
                transaction.commit()
            }
        }
    }

    /**
     * Moves on without saving a match, so nothing is recorded for the skipped vacancy.
     */
    fun verDepois(view: View) {
        proximaVaga()
    }

    fun aceitarVaga(view: View) {
        // currentIndex já aponta para a próxima vaga; a exibida é a anterior
        MatchDAO.salvarMatch(vagas.get(currentIndex-1)!!.id,
                preferencesHelper!!.firebaseUID,
                true)
        proximaVaga()
    }

    fun rejeitarVaga(view: View) {
        // Works like aceitarVaga but stores false for the displayed vacancy, together with the UID
        // kept in preferences.
        MatchDAO.salvarMatch(vagas.get(currentIndex-1)!!.id,
                preferencesHelper!!.firebaseUID,
                false)
        proximaVaga()
    }
    //endregion
}
