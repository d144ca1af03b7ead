/*
 * Holds one address entry: its components, formatted text, geometry, place id, plus code and type
 * strings.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class Result(
    val address_components: List<AddressComponent>,
    val formatted_address: String,
    val geometry: Geometry,
    val place_id: String,
    val plus_code: PlusCode,
    val types: List<String>
)
