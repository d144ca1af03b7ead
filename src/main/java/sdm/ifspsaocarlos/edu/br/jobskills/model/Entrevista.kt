/*
 * Serializable interview record tying a date, time string and VagaModel together with a
 * confirmation flag; uid carries Firebase's @Exclude.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude

import java.io.Serializable
import java.util.Date

data class Entrevista(@Exclude var uid: String = "",
                      var data: Date? = null,
                      var hora: String = "",
                      var vaga: VagaModel? = null,
                      var confirmada: Boolean = false): Serializable
