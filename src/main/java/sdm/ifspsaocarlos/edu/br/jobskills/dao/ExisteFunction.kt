package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

/**
 * Adapter asking MatchDAO whether a match exists between this vaga key and outer's keyUser.
 */
internal class ExisteFunction(
    private val outer: BuscarVagasListener,
    private val _vaga: DataSnapshot
    ): (Callback<Boolean>) -> Unit {
    override fun invoke(callback: Callback<Boolean>) = MatchDAO.verificarMatchExistente(
        callback,
        _vaga.key.toString(),
        outer.keyUser
    )
}
