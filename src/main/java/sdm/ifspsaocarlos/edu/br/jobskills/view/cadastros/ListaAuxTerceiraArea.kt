/*
 * Wraps a lookup of skills by CAPES area as a function that takes a Callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import kotlin.jvm.internal.Ref
import sdm.ifspsaocarlos.edu.br.jobskills.dao.MinhasHabilidadesDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

internal class ListaAuxTerceiraArea(private val idCapes: Ref.ObjectRef<String?>) : (Callback<ArrayList<String>>) -> Unit {
    /**
     * The ref is read at call time, so a later assignment to idCapes is used; a null element
     * throws.
     */
    override fun invoke(it: Callback<ArrayList<String>>) {
        MinhasHabilidadesDAO.getHabilidadesPorAreaCapes(idCapes.element!!, it)
    }
}
