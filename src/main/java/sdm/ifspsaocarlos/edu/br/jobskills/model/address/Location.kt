/*
 * Holds a single point as latitude and longitude, both non-null doubles.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Location(
    val lat: Double,
    val lng: Double
)
