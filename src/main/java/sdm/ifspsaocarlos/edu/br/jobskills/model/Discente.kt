/*
 * Serializable record of a prontuario, nome and uid, each defaulting to an empty string.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import java.io.Serializable

data class Discente(
        var prontuario: String = "",
        var nome: String = "",
        var uid: String = ""
): Serializable
