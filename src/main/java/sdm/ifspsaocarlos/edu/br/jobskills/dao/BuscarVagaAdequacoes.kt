/*
 * A function object that defers a lookup: invoking it passes the callback and the stored user key
 * to AdequacoesNecessariasDAO.getAdequacoesNecessarias.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria

internal class BuscarVagaAdequacoes (private val keyUser: String) :
        (Callback<ArrayList<AdequacaoNecessaria>>) -> Unit {
    override fun invoke(it: Callback<ArrayList<AdequacaoNecessaria>>) {
        AdequacoesNecessariasDAO.getAdequacoesNecessarias(it, keyUser)
    }
}
