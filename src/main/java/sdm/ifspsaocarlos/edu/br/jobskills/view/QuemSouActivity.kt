/*
 * Steps through eight pages shown in one container: seven QuemSou1Fragment instances followed by
 * one QuemSouImagemFragment. anterior and proximo move index, and selecionarIndice swaps in the
 * matching fragment. For text pages it also passes the index as an argument and relabels the
 * forward button. Moving before the first page, or pressing the button once it reads fechar,
 * finishes the activity. onStart reloads accessibility settings and redisplays the current page.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view

import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.QuemSou1Fragment
import sdm.ifspsaocarlos.edu.br.jobskills.QuemSouImagemFragment
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import java.util.ArrayList

class QuemSouActivity : AppCompatActivity(), IAcessibilidade {
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper:PreferencesHelper? = null

    /**
     * Filled once in onCreate; positions 0 to 6 are text pages and position 7 is the image page.
     */
    var listaFragment: ArrayList<Fragment> = ArrayList()
    /**
     * The page shown; onStart shows it again, so returning to this screen keeps the same page.
     */
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_quem_sou)

        /*** Criando a lista de fragment*/
        listaFragment.add(QuemSou1Fragment())
        // Each text page is a separate instance, so each keeps its own arguments bundle.
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSou1Fragment())
        listaFragment.add(QuemSouImagemFragment())

        title = getString(R.string.jobskills)

        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)

        selecionarIndice()
    }

    fun anterior(view : View){
        index--
        selecionarIndice()
    }

    fun proximo(view : View){
        val btn = this.findViewById<Button>(R.id.btn_QuemSou_Avancar)
        // The label is what marks the last page: at index 7 selecionarIndice sets it to fechar, so
        // the next press closes instead of moving to index 8.
        if (btn.text.equals(getString(R.string.fechar))){
            finish()
        }else{
            index++
            selecionarIndice()
        }
    }

    /**
     * Index -1 finishes the activity, 0 to size-1 shows a page, and any larger index does nothing.
     * For example, anterior on page 0 gives -1 and closes the screen.
     */
    fun selecionarIndice(){
        if (index<0){
            finish()
        }else if(index<listaFragment.size){
            val fragment = listaFragment.get(index)
            /*** Passando o texto que o fragment vai mostrar */
            if (fragment is QuemSou1Fragment){
                val bundle = Bundle()
                // The page position itself is the argument; for example, index 3 sends 3.
                bundle.putInt(QuemSou1Fragment.QUEM_SOU_FRAGMENT_EXTRA, index )
                fragment.arguments = bundle
            }

            /** Mudando o nome no botao "Avançar" para "Fechar" quando for o ultimo item */
            if (index==listaFragment.size-1){
                val btn = this.findViewById<Button>(R.id.btn_QuemSou_Avancar)
                btn.text = getString(R.string.fechar)
            }else{
                val btn = this.findViewById<Button>(R.id.btn_QuemSou_Avancar)
                btn.text = this.getResources().getText(R.string.avancar)
            }

            // replace removes whichever fragment fl_MatchVaga currently holds before adding this
            // one.
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fl_MatchVaga, fragment)
            transaction.commit()
        }
    }
}
