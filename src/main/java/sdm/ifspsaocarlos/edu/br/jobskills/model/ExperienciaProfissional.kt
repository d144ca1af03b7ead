package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable
import java.util.Date
import sdm.ifspsaocarlos.edu.br.jobskills.utils.DateUtils

data class ExperienciaProfissional(
        var empresa:String="",
        var cargo:String="",
        var tipoExperiencia:String="",
        var uf: String = "",
        var municipio: String="",
        var entrada: Date? = null,
        var saida: Date? = null,
        var atribuicoes: String="",
        @Exclude var id: String = ""
):Serializable{
    override fun toString(): String {
        val sbuilder = StringBuilder()
        sbuilder.append("$tipoExperiencia - $empresa").appendln()
        sbuilder.append("$cargo").appendln()
        sbuilder.append("$municipio/$uf").appendln()
        // The form may leave entrada blank: the date line then holds only the end of the period.
        sbuilder.append(entrada?.let { DateUtils.toSimpleString_MMyyyy(it) } ?: "").appendln()
        // The end of the period goes on the start date's line, before its line break
        saida?.let {
            sbuilder.insert(sbuilder.lastIndex,
                    " - ${DateUtils.toSimpleString_MMyyyy(it)}")
        }
        // With no end date, the start date's line ends with " - Emprego atual" instead.
        saida ?: sbuilder.insert(sbuilder.lastIndex, " - Emprego atual")

        // A blank or whitespace-only atribuicoes leaves this line out entirely.
        if (!atribuicoes.isBlank()){
            sbuilder.append("Atribuições: $atribuicoes").appendln()
        }
        return sbuilder.toString()
    }
}
