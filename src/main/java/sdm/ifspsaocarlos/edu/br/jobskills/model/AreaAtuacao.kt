/*
 * Serializable record of a work area and its description, with an id marked with @Exclude.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable

data class AreaAtuacao(
        @Exclude var id: String = "",
        var area: String = "",
        var descricao: String = ""
) : Serializable {
    /**
     * Area then a newline, with " - " and the description appended only when descricao is not
     * blank.
     */
    override fun toString(): String {
        val sbuilder = StringBuilder()
        sbuilder.append(area)
        sbuilder.appendln()
        if (descricao.isNotBlank()) {
            sbuilder.append(" - $descricao")
        }
        return sbuilder.toString()
    }
}
