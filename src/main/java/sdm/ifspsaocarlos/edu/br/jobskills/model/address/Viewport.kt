/*
 * Same northeast and southwest corner pair as Bounds, but stored separately in Geometry.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Viewport(
    val northeast: Northeast,
    val southwest: Southwest
)
