/*
 * Serializable record of a needed adaptation with its category, notes and an id marked with
 * @Exclude.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable

data class AdequacaoNecessaria(
        var categoria: String = "",
        var adaptacao: String = "",
        var observacoes: String = "",
        @Exclude var id: String = ""
) : Serializable {
    /**
     * Gives the adaptation, then a line with the notes only when observacoes has non-blank text.
     */
    override fun toString(): String {
        val sbuilder = StringBuilder()
        sbuilder.append(adaptacao)
        sbuilder.appendln()
        if (observacoes.isNotBlank()) {
            sbuilder.append("Observações: $observacoes")
            sbuilder.appendln()
        }
        return sbuilder.toString()
    }
}
