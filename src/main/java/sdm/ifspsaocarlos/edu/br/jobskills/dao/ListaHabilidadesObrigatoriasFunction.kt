/*
 * Wraps a Vaga as a one-callback function that loads the HabilidadeProfissional list stored under
 * the vaga's id with the suffix "-obr".
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga

internal class ListaHabilidadesObrigatoriasFunction(private val vaga: Vaga): (Callback<ArrayList<HabilidadeProfissional>>) -> Unit {
    /**
     * For example, a vaga.id of "abc" gives the lookup key "abc-obr".
     */
    override fun invoke(callback: Callback<ArrayList<HabilidadeProfissional>>) =
        HabilidadesProfissionaisDAO.getHabilidadesProfissionais(
            callback,
            vaga.id + "-obr"
        )
}
