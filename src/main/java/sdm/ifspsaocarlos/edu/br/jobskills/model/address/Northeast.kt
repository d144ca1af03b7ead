/*
 * Northeast corner used by Bounds and Viewport, as latitude and longitude.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Northeast(
    val lat: Double,
    val lng: Double
)
