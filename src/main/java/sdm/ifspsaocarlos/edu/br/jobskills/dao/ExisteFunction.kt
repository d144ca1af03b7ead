package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

/**
 * Adapter asking MatchDAO whether a match exists between this vaga key and the listener's keyUser.
 */
internal class ExisteFunction(
    private val listener: BuscarVagasListener,
    private val vagaSnapshot: DataSnapshot
    ): (Callback<Boolean>) -> Unit {
    override fun invoke(callback: Callback<Boolean>) = MatchDAO.verificarMatchExistente(
        callback,
        vagaSnapshot.key.toString(),
        listener.keyUser
    )
}
