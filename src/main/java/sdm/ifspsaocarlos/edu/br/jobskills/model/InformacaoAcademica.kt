/*
 * Holds one academic-history entry in a serializable data class with all-default fields, and
 * renders it as text: degree and institution, course name, then an optional dates line.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import sdm.ifspsaocarlos.edu.br.jobskills.utils.DateUtils
import java.io.Serializable
import java.util.Date

data class InformacaoAcademica (
        var grauDeFormacao: String = "",
        var instituicaoDeEnsino: String = "",
        var nomeDoCurso: String = "",
        var inicio: Date? = null,
        var termino: Date? = null,
        var periodo: Int = 0,
        @Exclude
        var id: String = "") : Serializable {

    /**
     * inicio, termino and periodo may each be absent, as the form allows.
     */
    override fun toString(): String {
        return with(StringBuilder()) {
            append("$grauDeFormacao - $instituicaoDeEnsino")
            appendln()
            append(nomeDoCurso)
            appendln()
            inicio?.let {
                append(DateUtils.toSimpleString_MMyyyy(it))
                appendln()
            }
            // lastIndex is the trailing line break, so the end date and term note are inserted
            // just before it, joining the start-date line, or the course line when inicio is null.
            termino?.let { insert(lastIndex, " - ${DateUtils.toSimpleString_MMyyyy(it)}") }
            if (periodo > 0) insert(lastIndex, " - Cursando o $periodo período")

            toString()
        }
    }

}
