/*
 * Holds one address part, with its long and short names and type tags.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class AddressComponent(
    val long_name: String,
    val short_name: String,
    val types: List<String>
)
