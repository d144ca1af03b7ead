/*
 * Holds a user account's identity, login and contact details in a serializable data class whose
 * all-default parameters allow a no-argument constructor, and renders the filled contact fields as
 * multi-line text.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable

data class Usuario(
        @Exclude var uid: String = "",
        var cnpj: String = "",
        var nome: String = "",
        var contato: String = "",
        var email: String = "",
        var senha: String? = "",
        var celular: String = "",
        var residencial: String = "",
        var comercial: String = "",
        var tipoConta: String = "",
        var tipoLogin: LoginType? = null,
        var perfilSalvo: Boolean = false) : Serializable {

    /**
     * Blank optional fields are skipped entirely, while nome always gets a line even when empty;
     * uid, senha, tipoConta, tipoLogin and perfilSalvo never appear.
     */
    override fun toString(): String {
        return with(StringBuilder()) {

            if (cnpj.isNotBlank()) {
                append("CNPJ: $cnpj")
                appendln()
            }

            append(nome)
            appendln()

            if (email.isNotBlank()) {
                append(email)
                appendln()
            }
            if (contato.isNotBlank()) {
                append(contato)
                appendln()
            }

            // Example: with only nome and celular set, the result is two lines, the name and then
            // "Celular: " followed by the number.
            if (celular.isNotBlank()) {
                append("Celular: $celular")
                appendln()
            }

            if (residencial.isNotBlank()) {
                append("Telefone Residêncial: $residencial")
                appendln()
            }

            if (comercial.isNotBlank()) {
                append("Telefone Comercial: $comercial")
                appendln()
            }

            toString()
        }
    }
}
