package sdm.ifspsaocarlos.edu.br.jobskills.dao

import kotlin.jvm.internal.Ref
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga

/**
 * Mandatory skills are keyed by job id plus "-obr"; the ref is read when invoked, not when built.
 */
internal class BuscarVagaHabilidadesObrigatorias(private val vaga: Ref.ObjectRef<Vaga>) :
        (Callback<ArrayList<HabilidadeProfissional>>) -> Unit {
    override fun invoke(it: Callback<ArrayList<HabilidadeProfissional>>) {
        HabilidadesProfissionaisDAO
                .getHabilidadesProfissionais(it, vaga.element.id + "-obr")
    }
}
