/*
 * Holds an address and its coordinates as strings defaulting to empty, and renders it as text for
 * display or for a search; latitude and longitude appear in neither output.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import java.io.Serializable

data class Endereco(var cep: String = "", var logradouro: String = "",
                    var numero: String = "", var bairro: String = "",
                    var municipio: String = "", var uf: String = "",
                    var latitude: String = "", var longitude: String = "") : Serializable {

    /**
     * Builds three lines (street and number, district and postal code, city/state), each ending in
     * a line separator.
     */
    override fun toString(): String {
        val sbuilder = StringBuilder()
        sbuilder.append(this.logradouro + ", " + this.numero)
        sbuilder.appendln()
        sbuilder.append(this.bairro + ", " + this.cep)
        sbuilder.appendln()
        sbuilder.append(this.municipio + "/" + this.uf)
        sbuilder.appendln()
        return sbuilder.toString()
    }

    /**
     * Puts the same fields on one line with one trailing separator.
     */
    fun toSearchString(): String {
        var sbuilder = StringBuilder()
        sbuilder.append(this.logradouro + ", " + this.numero + "," + this.bairro + ", "
                + this.cep + "," + this.municipio + "/" + this.uf)
        sbuilder.appendln()
        return sbuilder.toString()
    }

}
