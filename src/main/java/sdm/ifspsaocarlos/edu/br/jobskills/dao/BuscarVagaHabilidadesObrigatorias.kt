/*
 * Defers a skills query for one Vaga: invoking it forwards the callback and a key built from the
 * job id to HabilidadesProfissionaisDAO.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga

/**
 * Mandatory skills are keyed by job id plus "-obr".
 */
internal class BuscarVagaHabilidadesObrigatorias(private val vaga: Vaga) :
        (Callback<ArrayList<HabilidadeProfissional>>) -> Unit {
    override fun invoke(it: Callback<ArrayList<HabilidadeProfissional>>) {
        // For id "v1" the lookup key becomes "v1-obr".
        HabilidadesProfissionaisDAO
                .getHabilidadesProfissionais(it, vaga.id + "-obr")
    }
}
