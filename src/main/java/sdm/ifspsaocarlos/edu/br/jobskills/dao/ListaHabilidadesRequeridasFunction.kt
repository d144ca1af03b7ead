/*
 * Same shape as ListaHabilidadesObrigatoriasFunction but with the suffix "-req", so one vaga keeps
 * its two skill lists under separate keys.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga

internal class ListaHabilidadesRequeridasFunction(private val vaga: Vaga): (Callback<ArrayList<HabilidadeProfissional>>) -> Unit {
    /**
     * vaga.id is read when invoke runs, not at construction; for "abc" the DAO is queried with
     * "abc-req".
     */
    override fun invoke(callback: Callback<ArrayList<HabilidadeProfissional>>) = HabilidadesProfissionaisDAO.getHabilidadesProfissionais(
        callback,
        vaga.id + "-req"
    )
}
