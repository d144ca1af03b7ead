/*
 * A function object that, when invoked, asks AdequacoesNecessariasDAO for entries under the
 * empresa snapshot's key, so the same DAO serves both user and company lists.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria

internal class BuscarVagaListaAcessibilidades(private val empresa: DataSnapshot) :
        (Callback<ArrayList<AdequacaoNecessaria>>) -> Unit {
    override fun invoke(it: Callback<ArrayList<AdequacaoNecessaria>>) {
        AdequacoesNecessariasDAO
                .getAdequacoesNecessarias(it, empresa.key.toString())
    }
}
