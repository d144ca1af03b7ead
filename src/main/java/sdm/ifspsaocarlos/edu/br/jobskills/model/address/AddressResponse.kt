/*
 * Holds a geocoding reply: a plus code, a list of results and a status string.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class AddressResponse(
    val plus_code: PlusCode,
    val results: List<Result>,
    val status: String
)
