/*
 * Shows one of seven fixed texts about the app on a screen with a title and a description. The
 * text is chosen by an integer argument. onCreate builds the preferences helper, and onCreateView
 * inflates the layout. onActivityCreated then fills both TextViews, loads the accessibility
 * settings from that helper and applies them through IAcessibilidade. This order matters: the
 * helper must exist before onActivityCreated reads it, and the view must exist before
 * renderizarTela uses it.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class QuemSou1Fragment : Fragment(), IAcessibilidade{

    /**
     * This is null until onCreate runs, and onActivityCreated dereferences it with !!.
     */
    var preferencesHelper: PreferencesHelper? = null
    
    /**
     * This stays null until onActivityCreated assigns it, so renderizarTela must not be called
     * earlier.
     */
    override var adaptacoes: AdaptacoesApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferencesHelper = PreferencesHelper(context)
    }

    /**
     * The view is built with attachToRoot false because the fragment framework adds it to the
     * container. The view returned here is the one later reached through the view property.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_quem_sou1, container, false)
    }

    /**
     * This runs after onCreateView, which is why the view!! lookups below succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If there are no arguments, no text is set and the layout's own text stays, but the
        // settings are still applied.
        val bundle = arguments
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so a bundle without the key shows
            // the first text. A value outside 0 to 6 matches no branch and leaves both TextViews
            // untouched. For example, 3 selects the development team title and getTexto4.
            when(bundle.getInt(QUEM_SOU_FRAGMENT_EXTRA)){
                0 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Quem sou eu?"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto1()
                }
                1 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Por quê sou tão 'simples'?"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto2()
                }
                2 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Equipe"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto3()
                }
                3 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Equipe executora - Desenvolvimento"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto4()
                }
                4 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Equipe executora - Acessibilidade"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto4_1()
                }
                5 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Colaboradores"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto5()
                }
                6 -> {
                    val tvTitulo: TextView = view!!.findViewById(R.id.tv_titulo_quemsoueu1)
                    tvTitulo.text = "Apoio"
                    val tvDescricao: TextView = view!!.findViewById(R.id.tv_descricao_quemsoueu1)
                    tvDescricao.text = getTexto6()
                }
            }
        }
        // The settings are assigned before rendering because renderizarTela reads adaptacoes with
        // !! and would throw on null.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * This is the text for case 0: a first-person introduction of the app's purpose, which ends
     * with blank lines.
     */
    fun getTexto1(): String {
        return "Olá!\n\nSou o JobSkills e quero muito contribuir em dar visibilidade à " +
                "qualificação e às competências das pessoas com deficiência, " +
                "aproximando-as das oportunidades de trabalho nas mais diversas áreas do conhecimento.\n\n" +
                "Você, profissional com deficiência ou empregador, preencha-me " +
                "com as informações que julgarem as mais relevantes, pois será a partir delas que conseguirei aproximar " +
                "vocês (empregador e profissional).\n\n\n"
    }

    /**
     * This is the text for case 1. It explains three design choices (short texts, larger keyboard
     * buttons and black-and-white contrast) and which users each one helps.
     */
    fun getTexto2(): String {
        return "Poucos textos:\n" +
                "A informação chega rapidamente ao usuário cego ou com baixa visão que " +
                    "utiliza leitores de tela e a surdos que não têm a Língua Portuguesa como primeira língua;\n\n" +
                "Botões de teclado maiores:\n" +
                "Uma pessoa com paralisia cerebral espástica, por exemplo, pode conseguir navegar " +
                    "e digitar o que quiser;\n\n" +
                "Contraste em Preto e Branco:\n" +
                "Uma pessoa com baixa visão poderá me enxergar com mais facilidade.\n\n" +
                "Motivado pela vontade de ser acessível, pude perceber que ser funcional envolve uma complexidade " +
                "de “simplicidades” para se fazer a diferença.\n\n\n"
    }

    /**
     * This is the text for case 2. It describes the disciplines and institutions behind the app.
     */
    fun getTexto3(): String {
        return "Fui desenvolvido de forma interdisciplinar por pesquisadores e colaboradores das áreas da " +
                "Educação Especial, das Ciências da Computação, da Psicologia e da Economia, provenientes de " +
                "diversas instituições nacionais e internacionais.\n\n\n"
    }

    /**
     * This is the text for case 3. It lists the development team and their institutions, separated
     * by blank lines.
     */
    fun getTexto4(): String {
        return "Prof. Dr. Rafael Moura Teixeira (Instituto Federal de Educação, Ciência e " +
                "Tecnologia de São Paulo – Campus São Carlos),\n\n" +
                "Gabriel Nunes (Instituto Federal de Educação, Ciência e Tecnologia de São " +
                "Paulo – Campus São Carlos);\n\n"
    }

    /**
     * This is the text for case 4. It lists the accessibility team with institutions, and its
     * first entry is marked as project coordinator.
     */
    fun getTexto4_1(): String {
        return "Prof. Dr. Eduardo Pires Falcão (Coordenador do Projeto – Universidade Federal de São Carlos - UFSCar),\n\n" +
                "Bruno Costa Ramos (Universidade Federal de São Carlos - UFSCar);\n\n" +
                "Clara Fonseca (Universidade Federal de São Carlos - UFSCar);\n\n" +
                "Helena Beatriz Duarte Prado (Universidade Federal de São Carlos - UFSCar);\n\n" +
                "Juliana Castro Neves (Instituto Federal de Educação, Ciência e Tecnologia de Goiás – Campus Catalão);\n\n\n"
    }

    /**
     * This is the text for case 5. It lists the collaborators with their institutions.
     */
    fun getTexto5(): String {
        return "Profa. Dra. Patrícia Gomes Lopes (Universidade Federal da Grande Dourados - UFGD);\n\n" +
               "Prof. Dr. Marcelo Viana (Universidade Federal da Grande Dourados - UFGD);\n\n" +
               "Prof. Dr. Pierre Durand (Conservatoire National des Arts et Métièrs - CNAM).\n\n\n"
    }

    /**
     * This is the text for case 6. It gives the funding body, the grant process and the project
     * title.
     */
    fun getTexto6(): String {
        return "Conselho Nacional de Desenvolvimento Cientifico e Tecnológico – CNPq\n\n" +
                "Processo: 431096/2016-3\n\n" +
                "Título do Projeto: JobSkills: tecnologia de apoio para o acesso de estudantes universitários com deficiências no mercado de trabalho.\n\n\n"
    }

    companion object {
        /**
         * This is the argument key that callers must store an Int under, from 0 to 6, to pick the
         * text shown.
         */
        val QUEM_SOU_FRAGMENT_EXTRA = "QUEM_SOU_FRAGMENT_EXTRA"
    }
}
