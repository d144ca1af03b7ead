/*
 * Pairs a northeast and a southwest corner point to delimit an area.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Bounds(
    val northeast: Northeast,
    val southwest: Southwest
)
