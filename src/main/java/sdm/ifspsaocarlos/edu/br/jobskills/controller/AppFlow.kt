/*
 * Defines the app's navigation menus as trees of MenuItem nodes, where a node opens an activity
 * class, holds a submenu, or does neither. The Menu singleton builds every node once, and each
 * getMenuPrincipal* function puts some of those shared nodes into a new top-level list. A caller
 * turns a list into labels with menuList and picks an entry by position. It then uses
 * hasNextMenu/nextMenu or hasNextIntent/nextIntent to decide whether to descend into a submenu or
 * launch an activity. showMessage is a separate helper that shows a one-button dialog with the
 * stored accessibility settings applied.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.controller

import android.app.Activity
import android.app.AlertDialog
import java.io.Serializable

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.view.QuemSouActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.DadosEmpresaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.DadosPessoaisActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.EmpresasAcessiveisActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.EnderecoActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.NovasOportunidadesActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.VisaoPublicaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.VisaoPublicaEmpresaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ConfigurarAcessibilidadeActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaAdequacoesNecessariasActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaAreasAtuacaoEmpresaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaDiscentesActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaHabilidadesProfissionaisActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaHistoricoProfissionalActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaInformacoesAcademicasActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaTokenActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaVagasActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ListaVagasEncontradasActivity

/**
 * AppFlow holds no state of its own; MenuItem is the node type, and as a data class two items with
 * the same label, target, children and extra are equal. Serializable lets a node tree be
 * serialized, which works only if every extra value is serializable too.
 */
class AppFlow {
    // Declaracao de variaveis e construtor da classe
    data class MenuItem(
        var displayName: String,
        var leafIntent: Class<*>? = null,
        var nestedItems: ArrayList<MenuItem>? = null,
        var extra: Pair<String,Any>? = null
    ) : Serializable

    /*
        Aqui as opcoes sao criadas.
        Se um item for subdividido, ele recebe uma lista de subitens para a apresentacao
     */
    object Menu {
        /**
         * Returns the node's own child list, so a change to the returned list also changes the
         * menu tree.
         */
        fun nextMenu(currentMenu: MenuItem, option: Int): ArrayList<MenuItem>?{
            return currentMenu.nestedItems
        }

        /**
         * True for any non-null child list, even an empty one; when true, nextMenu returns a
         * non-null list.
         */
        fun hasNextMenu(currentMenu: MenuItem, option: Int): Boolean{
            return (currentMenu.nestedItems != null)
        }


        /**
         * Null for submenu parents such as "Perfil do Usuário" and for "Sair do Perfil" and
         * "Encerrar", which set neither a target nor children.
         */
        fun nextIntent(currentMenu: MenuItem, option: Int): Class<*>?{
            return currentMenu.leafIntent
        }

        /**
         * For "Sair do Perfil" and "Encerrar", this and hasNextMenu both return false, so the
         * caller must handle those entries some other way.
         */
        fun hasNextIntent(currentMenu: MenuItem, option: Int): Boolean{
            return (currentMenu.leafIntent != null)
        }

        /**
         * Keeps the input order, so a selected label position indexes the same MenuItem list; for
         * example, the admin menu gives "Gerenciar Tokens", "Configurações", "Sair do Perfil",
         * "Encerrar", and position 1 maps back to itemConfiguracoes.
         */
        fun menuList(currentMenu: ArrayList<MenuItem>): ArrayList<String> {
            val output = ArrayList<String>()
            for (i in currentMenu){
                output.add(i.displayName)
            }
            return output
        }


        /**
         * Kotlin initializes these properties in declaration order, so each child must be declared
         * above any parent item whose list names it.
         */
        private val itemListaTokens = MenuItem("Gerenciar Tokens", ListaTokenActivity::class.java)
        private val itemQuemSouEu = MenuItem("Quem sou eu?", QuemSouActivity::class.java)

        private val itemDadosPessoais = MenuItem("Dados Pessoais", DadosPessoaisActivity::class.java)
        /**
         * The same instance appears in both the personal and company profile submenus, so a change
         * to its fields shows up in both.
         */
        private val itemEndereco = MenuItem("Endereço", EnderecoActivity::class.java)
        private val itemFormacaoAcademica = MenuItem("Formação Acadêmica", ListaInformacoesAcademicasActivity::class.java)
        private val itemXPProfissional = MenuItem("Experiência Profissional", ListaHistoricoProfissionalActivity::class.java)
        private val itemHabilidades = MenuItem("Competências Profissionais", ListaHabilidadesProfissionaisActivity::class.java)
        private val itemAdequacoesNecessarias = MenuItem("Adequações Necessárias", ListaAdequacoesNecessariasActivity::class.java)
        private val itemVisaoPublica = MenuItem("Visão Pública do Perfil", VisaoPublicaActivity::class.java)

        // Menu de Perfil Pessoal
        private val itemPerfil = MenuItem("Perfil do Usuário",
            nestedItems = arrayListOf(
                itemDadosPessoais,
                itemEndereco,
                itemFormacaoAcademica,
                itemXPProfissional,
                itemHabilidades,
                itemAdequacoesNecessarias,
                itemVisaoPublica
            )
        )

        private val itemOportunidades = MenuItem("Novas Oportunidades", NovasOportunidadesActivity::class.java)
        private val itemEmpresasAcessiveis = MenuItem("Empresas Acessíveis", EmpresasAcessiveisActivity::class.java)
        private val itemVagasEncontradas = MenuItem("Minhas Vagas", ListaVagasEncontradasActivity::class.java)

        /**
         * Built with a label only: no activity, no children and no extra.
         */
        private val itemSair = MenuItem("Sair do Perfil")
        private val itemConfiguracoes = MenuItem("Configurações", ConfigurarAcessibilidadeActivity::class.java)
        private val itemEncerrar = MenuItem("Encerrar")



        private val itemDadosEmpresa = MenuItem("Dados da Empresa", DadosEmpresaActivity::class.java)
        private val itemAreaAtuacaoEmpresa = MenuItem("Áreas de Atuação", ListaAreasAtuacaoEmpresaActivity::class.java)
        /**
         * Opens the same activity as itemAdequacoesNecessarias; only the extra tells the two uses
         * apart.
         */
        private val itemAcessabilidadesOferecidasEmpresa = MenuItem("Acessibilidades Oferecidas",
            ListaAdequacoesNecessariasActivity::class.java,
            // O extra passado a ListaAdequacoesNecessarias usa ADEQUACOES_NECESSARIAS_EMPRESA como chave e como valor
            extra = Pair(ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA, ListaAdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EMPRESA))

        private val itemVisaoPublicaEmpresa = MenuItem("Visão Pública do Perfil", VisaoPublicaEmpresaActivity::class.java)


        private val itemPerfilEmpresa = MenuItem("Perfil da Empresa",
            nestedItems = arrayListOf(
                itemDadosEmpresa,
                itemEndereco,
                itemAreaAtuacaoEmpresa,
                itemAcessabilidadesOferecidasEmpresa,
                itemVisaoPublicaEmpresa
            )
        )
        /**
         * Open and closed job lists share ListaVagasActivity and differ only in the Boolean stored
         * under LISTA_VAGAS_EXTRA: false here, true on the next line.
         */
        private val itemVagasAbertasEmpresa = MenuItem("Vagas Abertas", ListaVagasActivity::class.java, extra = Pair(ListaVagasActivity.LISTA_VAGAS_EXTRA, false))
        private val itemVagasEncerradasEmpresa = MenuItem("Vagas Encerradas", ListaVagasActivity::class.java, extra = Pair(ListaVagasActivity.LISTA_VAGAS_EXTRA, true))

        private val itemVagasEmpresa = MenuItem("Minhas Vagas",
            nestedItems = arrayListOf(
                itemVagasAbertasEmpresa,
                itemVagasEncerradasEmpresa
            )
        )





        /**
         * Uses the same activity as itemDadosEmpresa with no extra, so only the label differs.
         */
        private val itemDadosInstituicao = MenuItem("Dados da Instituição", DadosEmpresaActivity::class.java)

        private val itemDiscentes = MenuItem("Discentes", ListaDiscentesActivity::class.java)



        /**
         * Each call builds a new list of eight entries from the shared nodes; itemSair sits at
         * position 6 and itemEncerrar at 7.
         */
        fun getMenuPrincipal(): ArrayList<MenuItem> {
            return arrayListOf(
                itemPerfil,
                itemOportunidades,
                itemVagasEncontradas,
                itemEmpresasAcessiveis,
                itemConfiguracoes,
                itemQuemSouEu,
                itemSair,
                itemEncerrar
            )
        }

        /**
         * Company variant: six entries, the first two being submenus.
         */
        fun getMenuPrincipalEmpresa(): ArrayList<MenuItem> {
            return arrayListOf(
                itemPerfilEmpresa,
                itemVagasEmpresa,
                itemConfiguracoes,
                itemQuemSouEu,
                itemSair,
                itemEncerrar
            )
        }

        /**
         * Institution variant: both of its specific entries open activities directly.
         */
        fun getMenuPrincipalIntituicao(): ArrayList<MenuItem> {
            return arrayListOf(
                itemDadosInstituicao,
                itemDiscentes,
                itemConfiguracoes,
                itemQuemSouEu,
                itemSair,
                itemEncerrar
            )
        }

        /**
         * Admin variant: four entries, ending with the same exit pair as the other menus.
         */
        fun getMenuPrincipalAdmin(): ArrayList<MenuItem> {
            return arrayListOf(
                itemListaTokens,
                itemConfiguracoes,
                itemSair,
                itemEncerrar
            )
        }

        private var prevMenus = ArrayList<MenuItem>()

        /**
         * Can be called from any thread, because building and showing the dialog is posted to the
         * activity's UI thread.
         */
        fun showMessage(title: String, text: String, activity: Activity){
            activity.runOnUiThread {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(title)
                builder.setMessage(text)
                // The listener is empty; clicking the button relies on the dialog's default
                // behavior of closing itself.
                builder.setNegativeButton("Continuar") { dialog, which ->
                }
                val alerta = builder.create().apply {
                    // The settings are applied in the show listener because the dialog's window
                    // and decor view exist only once it is shown.
                    setOnShowListener {
                        val adaptacoes = PreferencesHelper(activity).configuracoesAcessibilidade
                        // Expects configuracoesAcessibilidade to be non-null; a null value ends in
                        // a NullPointerException inside the show listener.
                        Configuracoes.prepararView(this.window.decorView, adaptacoes!!)
                    }
                }
                alerta.show()
            }
        }
    }
}
