/*
 * Groups one result's area, point position, position-type text and viewport together.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Geometry(
    val bounds: Bounds,
    val location: Location,
    val location_type: String,
    val viewport: Viewport
)
