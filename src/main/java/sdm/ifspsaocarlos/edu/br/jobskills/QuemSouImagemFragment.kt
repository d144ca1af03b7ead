/*
 * Fragment that shows the fragment_quem_sou_imagem layout and, once its activity exists, loads the
 * saved accessibility settings into adaptacoes and passes itself to renderizarTela. The helper is
 * built in onCreate and only read in onActivityCreated, so that lifecycle order is relied on.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class QuemSouImagemFragment : Fragment(), IAcessibilidade {
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferencesHelper = PreferencesHelper(context)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_quem_sou_imagem, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Depends on onCreate having set preferencesHelper first; the !! throws if it is still
        // null.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }
}
