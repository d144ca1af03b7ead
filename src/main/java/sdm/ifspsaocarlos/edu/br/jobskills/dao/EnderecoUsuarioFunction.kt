package sdm.ifspsaocarlos.edu.br.jobskills.dao

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

/**
 * Adapter that fetches the address of outer's keyUser.
 */
internal class EnderecoUsuarioFunction(private val outer: BuscarVagasListener): (Callback<Endereco>) -> Unit {
    override fun invoke(callback: Callback<Endereco>) = EnderecoDAO.buscarEndereco(
            callback,
            outer.keyUser
        )
}
