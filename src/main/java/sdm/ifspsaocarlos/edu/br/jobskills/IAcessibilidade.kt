/*
 * Gives activities and fragments shared accessibility behaviour through default methods, while
 * each implementer keeps its own adaptacoes settings. Both renderizarTela overloads throw if
 * adaptacoes is still null, and the fragment overload also throws if the fragment has no view yet,
 * so callers must load settings after the view exists.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Activity
import android.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes

interface IAcessibilidade {

    var adaptacoes: AdaptacoesApp?

    fun mostrarMensagem(title: String, text: String, activity: Activity): Job =
            GlobalScope.launch(Dispatchers.Main) {
                GlobalScope.launch {
                    AppFlow.Menu.showMessage(title, text, activity)
                }
            }

    fun renderizarTela(activity: Activity) {
        Configuracoes.prepararAmbiente(activity, adaptacoes!!)
    }

    fun renderizarTela(fragment: Fragment) {
        val view = fragment.view!!
        Configuracoes.prepararView(view, adaptacoes!!)
    }

    fun renderizarTema(activity: Activity) {
        Configuracoes.prepararTema(activity)
    }
}
