/*
 * Fills the second spinner (spinnerCapes2) with the areas under the chosen first-level position,
 * then passes the result on to the third level. It runs on the main dispatcher and suspends on the
 * DAO callback through awaitCallback. The activity's shared list areaCapes2 is what the given
 * adapter displays. A saved area of currentHabilidade is reselected unless defaultSelect is set,
 * and its index is handed to buscarSegundaArea.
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

internal class BuscarPrimeiraArea(private val activity: HabilidadesProfissionaisActivity, private val position: Int, private val adapter: ArrayAdapter<String>) {
    fun start() = GlobalScope.launch(Dispatchers.Main) {
        activity.run {
            mProgressBar!!.show()
            // The list is rebuilt from scratch with the placeholder at index 0, so real areas
            // start at index 1.
            areaCapes2.clear()
            findViewById<Spinner>(R.id.spinnerCapes2).isEnabled = false
            areaCapes2.add(getString(R.string.selecione_uma_area))

            // Position 0 is the placeholder, so nothing is fetched and the spinner stays disabled
            // with only the placeholder.
            if(position > 0) {
                areaCapes2.addAll(awaitCallback<ArrayList<String>> { AreaCapesDAO.getCapes2(position, it) })
                findViewById<Spinner>(R.id.spinnerCapes2).isEnabled = true
            }

            adapter.notifyDataSetChanged()
            findViewById<Spinner>(R.id.spinnerCapes2).setSelection(0)
            // pos is -1 when there is no current skill, no saved area, or defaultSelect is true; a
            // saved area found at index 3 gives pos 3 and selects it.
            val pos =
                    currentHabilidade?.areaCapes2?.takeIf { !defaultSelect }
                            ?.let { areaCapes2.indexOf(it) }
                            ?.also { findViewById<Spinner>(R.id.spinnerCapes2).setSelection(it) }
                            ?: -1
            // Inside this with block, adapter resolves to the third spinner's own adapter, not the
            // constructor's one, which is why the cast is needed.
            with(findViewById<Spinner>(R.id.spinnerCapes3)) {
                @Suppress("UNCHECKED_CAST")
                val adapterCapes3 = adapter as ArrayAdapter<String>
                buscarSegundaArea(pos, adapterCapes3)
            }

            // pos1 keeps this first-level position for the third-level query made in
            // BuscarSegundaArea.
            pos1 = this@BuscarPrimeiraArea.position
            mProgressBar!!.hide()
        }
    }
}
