package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

/**
 * Adapter that fetches the address of the listener's keyUser.
 */
internal class EnderecoUsuarioFunction(private val listener: BuscarVagasListener): (Callback<Endereco>) -> Unit {
    override fun invoke(callback: Callback<Endereco>) = EnderecoDAO.buscarEndereco(
            callback,
            listener.keyUser
        )
}
