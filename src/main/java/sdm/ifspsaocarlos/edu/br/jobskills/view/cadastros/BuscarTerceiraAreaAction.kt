/*
 * Refills the skill spinner on the main thread from the third-level area just chosen, combined
 * with the first- and second-level areas already selected in two other spinners. The three areas
 * are joined into one key, the DAO result arrives through a callback, and the activity's shared
 * skill list and adapter are refreshed. A skill is then re-selected, using the stored record on
 * the first pass and the caller's selection afterwards.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.widget.ArrayAdapter
import android.widget.Spinner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.MinhasHabilidadesDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback

class BuscarTerceiraAreaAction(private val activity: HabilidadesProfissionaisActivity,
                               private val position: Int,
                               private val adapter: ArrayAdapter<*>,
                               private val selection: String?) {

    fun run() = GlobalScope.launch (Dispatchers.Main){


        activity.findViewById<Spinner>(R.id.spinnerMinhaHabilidade).isEnabled = false
        // The list is shared with the adapter, so it is cleared and given its placeholder before
        // any lookup, and it stays consistent even when no lookup is made.
        activity.listaHabilidades.clear()
        activity.listaHabilidades.add("Selecione uma habilidade")
        // Position 0 is the placeholder entry, so the list keeps only the placeholder and the
        // spinner stays disabled.
        if (position > 0) {
            val id_capes_1 =
                    activity.findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).selectedItem.toString()
            val id_capes_2 =
                    activity.findViewById<Spinner>(R.id.spinnerCapes2).selectedItem.toString()
            val id_capes_3 = activity.areaCapes3[position]
            // The three level values are joined with a pipe, so areas A, B and C give the key
            // "A|B|C".
            val idCapes = arrayOf(id_capes_1, id_capes_2, id_capes_3).joinToString("|")
            val listaAux = awaitCallback<ArrayList<String>> { cb -> MinhasHabilidadesDAO.getHabilidadesPorAreaCapes(idCapes, cb) }
            activity.listaHabilidades.addAll(listaAux)
            activity.findViewById<Spinner>(R.id.spinnerMinhaHabilidade).isEnabled = true
        }
        adapter.notifyDataSetChanged()
        // A size above one means at least one real skill follows the placeholder.
        if (activity.listaHabilidades.size > 1) {
            // Until defaultSelect is set, the saved skill of currentHabilidade is selected and the
            // method returns here even when nothing is saved, so the selection argument is not
            // used on these runs.
            if (!activity.defaultSelect) { // apenas executa ao entrar na tela
                activity.currentHabilidade?.run {
                    this.habilidade?.let {
                        // anterior select para localizar posicao do valor
                        activity.findViewById<Spinner>(R.id.spinnerMinhaHabilidade).setSelection(activity.listaHabilidades.indexOf(it))
                        activity.defaultSelect = true
                    }
                }
                return@launch
            }
            // Later runs restore the caller's selection, skipped when it is null or blank.
            selection?.let {
                if(it.isNotBlank()) {
                    activity.findViewById<Spinner>(R.id.spinnerMinhaHabilidade).setSelection(activity.listaHabilidades.indexOf(it))
                }
            }
        }
    }

}
