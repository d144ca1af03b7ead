/*
 * Holds one professional skill with three area fields; @Exclude keeps the id out of Firebase, and
 * toString shows only the skill text.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable

data class HabilidadeProfissional(
        var areaCapes1: String = "",
        var areaCapes2: String = "",
        var areaCapes3: String = "",
        var habilidade: String = "",
        @Exclude var id: String = ""
):Serializable{
    override fun toString(): String {
        val sbuilder = StringBuilder()
        // An empty skill still yields a lone line break.
        sbuilder.append("$habilidade").appendln()
        return sbuilder.toString()
    }
}
