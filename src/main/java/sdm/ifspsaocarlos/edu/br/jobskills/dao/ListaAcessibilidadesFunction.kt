/*
 * Turns a company snapshot into a function of one callback, so the lookup can be passed around and
 * started later with whatever callback the caller supplies.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria

/**
 * Adapter fetching adequações keyed by the company snapshot's key.
 */
internal class ListaAcessibilidadesFunction(private val empresa: DataSnapshot): (Callback<ArrayList<AdequacaoNecessaria>>) -> Unit {
    /**
     * A snapshot without a key gives the text "null", which is then used as the lookup id.
     */
    override fun invoke(callback: Callback<ArrayList<AdequacaoNecessaria>>) = AdequacoesNecessariasDAO.getAdequacoesNecessarias(
        callback,
        empresa.key.toString()
    )
}
