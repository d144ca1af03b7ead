/*
 * Wraps a company snapshot as a one-callback function that asks EnderecoDAO.buscarEndereco for the
 * address stored under that company's key.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

internal class EnderecoEmpresaFunction(private val empresa: DataSnapshot): (Callback<Endereco>) -> Unit {
    override fun invoke(callback: Callback<Endereco>) = EnderecoDAO.buscarEndereco(
        callback,
        empresa.key.toString()
    )
}
