/*
 * Shows the details of one job opening passed to the fragment as a serialized VagaModel argument.
 * onCreate creates the preferences helper, onCreateView inflates the layout, and
 * onActivityCreated, which runs once the view exists, fills the company name and a multi-line
 * description. It then loads the accessibility settings and calls renderizarTela. The helper must
 * exist before onActivityCreated reads it, which the onCreate-first lifecycle order guarantees.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel
import sdm.ifspsaocarlos.edu.br.jobskills.utils.DateUtils

class DetalheVagaFragment : Fragment(), IAcessibilidade {
    /**
     * Stays null until onActivityCreated loads it from preferences.
     */
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper:PreferencesHelper? = null

    companion object {
        /**
         * Key under which callers must store the VagaModel in the fragment arguments.
         */
        val DETALHE_VAGA_EXTRA : String = "DETALHE_VAGA_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferencesHelper = PreferencesHelper(context)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_detalhe_vaga, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /**
         * Captura a vaga enviada nos argumentos
         */
        val bundle = arguments
        // Without arguments the text views keep their layout content, and only the accessibility
        // settings below are applied.
        if (bundle != null ) {
            // If the key is absent, getSerializable returns null and this non-null cast throws.
            val vaga = bundle.getSerializable(DETALHE_VAGA_EXTRA) as VagaModel

            /**
             * Define as informações da tela
             */
            val nomeEmpresa = this.view!!.findViewById<TextView>(R.id.et_NomeEmpresa_FragmentVaga)
            nomeEmpresa.text = vaga.vaga.nomeEmpresa

            // Builds one text block with one field per line: description, level, number of
            // openings, city/state and distance. Then come the accessibility match and its
            // description, followed by the professional match and its description.
            val descricao = StringBuilder()
            descricao.append("Vaga: "+ vaga.vaga.descricao)
            descricao.appendln()
            descricao.append("Nível: "+ vaga.vaga.nivelExperiencia)
            descricao.appendln()
            descricao.append("Vagas: "+ vaga.vaga.numeroVagas)
            descricao.appendln()
            descricao.append("Local: "+ vaga.vaga.endereco.municipio + "/" + vaga.vaga.endereco.uf)
            descricao.appendln()
            descricao.append("Distância em Km: "+ DateUtils.toSimpleString_Decimal(vaga.vaga.distancia))
            descricao.appendln()

            // The leading newline plus the previous appendln leave an empty line between the basic
            // data and the two compatibility sections.
            descricao.append("\nCompatibilidade arquitetônica ["+ DateUtils.toSimpleString_Decimal(vaga.matchAcessibilidade) +"%]")
            descricao.appendln()
            descricao.append(vaga.descricaoAcessibilidade.toString())
            descricao.appendln()

            descricao.append("Compatibilidade de competência ["+ DateUtils.toSimpleString_Decimal(vaga.matchProfissional) +"%]")
            descricao.appendln()
            descricao.append(vaga.descricaoProfissional.toString())
            descricao.appendln()

            val descricaoView = this.view!!.findViewById<TextView>(R.id.et_Descricao_FragmentVaga)
            descricaoView.text = descricao.toString()

        }

        /**
         * Define as adaptações que o usuario escolheu
         */
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        // Runs whether or not arguments were given, so the stored settings are applied to the
        // screen in either case.
        renderizarTela(this)

    }
}
