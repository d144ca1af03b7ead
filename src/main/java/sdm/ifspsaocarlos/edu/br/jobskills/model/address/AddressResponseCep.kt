/*
 * Holds a postal-code lookup reply: street, district, city, state, complement and official codes,
 * all as plain strings.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model.address

data class AddressResponseCep(
    val bairro: String,
    val cep: String,
    val complemento: String,
    val gia: String,
    val ibge: String,
    val localidade: String,
    val logradouro: String,
    val uf: String,
    val unidade: String
)
