/*
 * A deferred address lookup for the empresa snapshot: invoking it forwards the callback and the
 * snapshot's key, as text, to EnderecoDAO.buscarEndereco.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

internal class BuscarVagaEnderecoEmpresa(private val empresa: DataSnapshot) :
        (Callback<Endereco>) -> Unit {
    override fun invoke(it: Callback<Endereco>) {
        EnderecoDAO
                .buscarEndereco(it, empresa.key.toString())
    }
}
