/*
 * Holds one job opening: the company, the kind of job, the required skills, how many openings
 * there are, the minimum compatibility scores, the address and the distance. Every constructor
 * parameter has a default, so an instance can be built with no arguments, and Serializable lets
 * the whole object be written out at once.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

data class Vaga(
        var cnpjEmpresa: String = "",
        var nomeEmpresa: String = "",
        var tipoVaga: String = "",
        var nivelExperiencia: String = "",
        var setor: String = "",
        var descricao: String = "",
        var habilidadesRequeridas: ArrayList<HabilidadeProfissional> = arrayListOf(),
        var habilidadesObrigatorias: ArrayList<HabilidadeProfissional> = arrayListOf(),
        var numeroVagas: Int = 0,
        var dataPublicacao: Date? = null,
        var permiteCandidatura: Boolean = true,
        var encerrada: Boolean = false,
        var minimoCompatibilidadeProfissional: Double = 0.0,
        var minimoCompatibilidadeAcessibilidade: Double = 0.0,
        var endereco: Endereco = Endereco(),
        var distancia: Double = 0.0,


        @Exclude
        var id: String = "" // Variavel não será mapeada no Firebase
) : Serializable {

        // Método usado para adicionar algumas quebras de linha para formatar objetos do tipo Vaga
        override fun toString(): String {
                // The result has seven labelled lines, each ended by the line separator from
                // appendln; tipoVaga, habilidadesObrigatorias, the flags, the minimums, the
                // address and the distance are not shown.
                val sb = StringBuilder()

                sb.append("Empresa: " + this.cnpjEmpresa + " - " + this.nomeEmpresa)
                sb.appendln()
                sb.append("Nível de experiência: " + this.nivelExperiencia)
                sb.appendln()
                sb.append("Setor: " + this.setor)
                sb.appendln()
                sb.append("Descrição: " + this.descricao)
                sb.appendln()
                // The list is printed with ArrayList.toString, which puts its elements in
                // brackets, separated by commas, each using its own toString.
                sb.append("Habilidades requeridas: " + this.habilidadesRequeridas)
                sb.appendln()
                sb.append("Número de vagas: " + this.numeroVagas)
                sb.appendln()
                // A null date prints as the text null; any other date uses the default format of
                // Date.toString.
                sb.append("Data da publicação: " + this.dataPublicacao)
                sb.appendln()

                return sb.toString()
        }


}
