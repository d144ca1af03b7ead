/*
 * Holds a user key and, when invoked with a callback, forwards both to
 * HabilidadesProfissionaisDAO.getHabilidadesProfissionais, so the caller decides when the query
 * runs.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional

internal class BuscarVagaHabilidades(private val keyUser: String) :
        (Callback<ArrayList<HabilidadeProfissional>>) -> Unit {
    override fun invoke(it: Callback<ArrayList<HabilidadeProfissional>>) {
        HabilidadesProfissionaisDAO.getHabilidadesProfissionais(it, keyUser)
    }
}
