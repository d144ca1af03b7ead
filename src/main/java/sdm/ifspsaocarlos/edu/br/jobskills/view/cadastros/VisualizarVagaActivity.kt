/*
 * Shows a job vacancy passed in by intent. onCreate keeps the vacancy in vagaAtual, embeds a
 * DetalheVagaFragment that carries the same object, and sets the profile button's label. The label
 * depends on whether the vacancy's company uid matches the signed-in uid. That label then decides
 * the route in abrirVisaoPublica: "Perfil do Usuário" opens the user's public view, and any other
 * label opens the company's. abrirAgendamento passes vagaAtual on to AgendarEntrevistaActivity.
 * Both click handlers rely on vagaAtual having been set in onCreate.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import kotlinx.android.synthetic.main.activity_visualizar_vaga.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel
import sdm.ifspsaocarlos.edu.br.jobskills.view.DetalheVagaFragment

class VisualizarVagaActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null

    var preferencesHelper: PreferencesHelper? = null

    var vagaAtual: VagaModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_visualizar_vaga)
        preferencesHelper = PreferencesHelper(this)
        title = getString(R.string.visualizar_vaga)

        val vaga = intent.getSerializableExtra(VISUALIZAR_VAGA_EXTRA) as VagaModel
        vaga?.let {
            vagaAtual = it

            adicionarFragment(vaga)

            // If the signed-in uid equals the company's uid, the viewer is that company, so the
            // button leads to the vacancy's usuario profile instead.
            if (vaga.empresa.uid != preferencesHelper!!.firebaseUID)
                btn_AbrirPerfil.text = "Perfil da Empresa"
            else
                btn_AbrirPerfil.text = "Perfil do Usuário"
        }
    }

    fun adicionarFragment(vagaModel: VagaModel) {
        val detalhesFragment = DetalheVagaFragment()
        val bundle = Bundle()
        bundle.putSerializable(DetalheVagaFragment.DETALHE_VAGA_EXTRA, vagaModel)
        detalhesFragment.setArguments(bundle)

        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace swaps out any fragment already in fl_VisualizarVaga, so the container holds only
        // one details fragment.
        fragmentTransaction.replace(R.id.fl_VisualizarVaga, detalhesFragment)
        fragmentTransaction.commit()
    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    fun abrirAgendamento(view: View) {
        val intent = Intent(applicationContext, AgendarEntrevistaActivity::class.java)
        // The vacancy goes to the scheduling screen as a Serializable extra, just as it arrived
        // here.
        intent.putExtra(AgendarEntrevistaActivity.AGENDAR_ENTREVISTA_EXTRA, vagaAtual!!)
        startActivity(intent)
    }

    fun abrirVisaoPublica(view: View) {
        // The branch compares against the literal label set in onCreate, so the two strings must
        // stay identical.
        if (btn_AbrirPerfil.text == "Perfil do Usuário") {
            val visaoPublica = Intent(applicationContext, VisaoPublicaActivity::class.java)
            visaoPublica.putExtra(VisaoPublicaActivity.VISAO_PUBLICA_EXTRA, vagaAtual!!.usuario!!.uid)
            startActivity(visaoPublica)
        } else {
            val visaoPublicaEmpresa = Intent(applicationContext, VisaoPublicaEmpresaActivity::class.java)
            visaoPublicaEmpresa.putExtra(VisaoPublicaEmpresaActivity.VISAO_PUBLICA_EMPRESA_EXTRA, vagaAtual!!.empresa.uid)
            startActivity(visaoPublicaEmpresa)
        }
    }


    companion object {
        /**
         * This key carries the VagaModel extra that onCreate reads.
         */
        val VISUALIZAR_VAGA_EXTRA = "VISUALIZAR_VAGA_EXTRA"
    }
}
