/*
 * A function object that, once invoked, passes the callback and the stored keyUser to
 * EnderecoDAO.buscarEndereco, deferring the address lookup.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

internal class BuscarVagaEnderecoUsuario(private val keyUser: String) : (Callback<Endereco>) -> Unit {
    override fun invoke(it: Callback<Endereco>) {
        EnderecoDAO
                .buscarEndereco(it, keyUser)
    }
}
