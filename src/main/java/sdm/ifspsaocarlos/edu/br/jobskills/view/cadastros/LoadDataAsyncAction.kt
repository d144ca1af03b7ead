/*
 * Loads the first-level areas on the main thread, puts them in the activity's areaCapes1 list
 * behind a placeholder, refreshes the adapter and re-selects any stored area.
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

class LoadDataAsyncAction(private val activity: HabilidadesProfissionaisActivity, private val adapter: ArrayAdapter<*>){

    fun run() = GlobalScope.launch(Dispatchers.Main) {
        val listaAux = awaitCallback<ArrayList<String>>{ cb -> AreaCapesDAO.getCapes1(cb) }
        // The placeholder is added after the DAO result arrives but before the loaded areas, so it
        // sits at index 0.
        activity.areaCapes1.add(activity.getString(R.string.selecione_uma_area))
        activity.areaCapes1.addAll(listaAux)
        adapter.notifyDataSetChanged()
        // When currentHabilidade is set, its first-level area is found in the list and selected in
        // the spinner.
        activity.currentHabilidade?.run {
            activity.findViewById<Spinner>(R.id.spinnerAreasEmpresasAcessoveis).setSelection(activity.areaCapes1.indexOf(this.areaCapes1))
        }
    }

}
