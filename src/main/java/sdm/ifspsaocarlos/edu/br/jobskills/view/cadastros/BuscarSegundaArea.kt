/*
 * Fills the third spinner (spinnerCapes3) with the areas under the chosen first- and second-level
 * positions. It runs on the main dispatcher and clears the activity's shared areaCapes3 list back
 * to the placeholder. For a real selection it suspends on the DAO through awaitCallback, then
 * notifies the given adapter. It then reselects the saved area of currentHabilidade unless
 * defaultSelect is set, and otherwise falls back to the placeholder.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.widget.ArrayAdapter
import android.widget.Spinner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.AreaCapesDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback

internal class BuscarSegundaArea(private val activity: HabilidadesProfissionaisActivity,
                                 private val position: Int,
                                 private val adapter: ArrayAdapter<String>) {
    fun start() = GlobalScope.launch(Dispatchers.Main) {
        activity.run {
            areaCapes3.clear()
            // The spinner is enabled again only when a real second-level choice is fetched;
            // position 0 leaves just the placeholder.
            findViewById<Spinner>(R.id.spinnerCapes3).isEnabled = false
            areaCapes3.add(getString(R.string.selecione_uma_area))

            if (position > 0) {
                // pos1 is the first-level position stored by BuscarPrimeiraArea.
                // A second run for the same position (the spinner's own selection event) may have filled it meanwhile.
                areaCapes3.addAll(awaitCallback<ArrayList<String>> { AreaCapesDAO.getCapes3(pos1, position, it) }.filter { it !in areaCapes3 })
                findViewById<Spinner>(R.id.spinnerCapes3).isEnabled = true
            }

            adapter.notifyDataSetChanged()
            // pos is the saved area's index, or -1 when there is no saved area or defaultSelect is
            // on.
            val pos =
                    currentHabilidade?.areaCapes3?.takeIf { !defaultSelect }
                            ?.let { areaCapes3.indexOf(it) }
                            ?.also { findViewById<Spinner>(R.id.spinnerCapes3).setSelection(it) }
                            ?: -1
            // Every -1 case, including a saved area missing from the new list, ends on the
            // placeholder at index 0.
            if (pos == -1) {
                findViewById<Spinner>(R.id.spinnerCapes3).setSelection(0)
            }
        }
    }
}
