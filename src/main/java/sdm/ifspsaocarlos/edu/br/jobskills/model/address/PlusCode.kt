/*
 * Holds a result's two code strings: a compound one and a global one.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class PlusCode(
    val compound_code: String,
    val global_code: String
)
