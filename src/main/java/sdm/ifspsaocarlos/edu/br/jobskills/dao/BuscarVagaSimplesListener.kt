/*
 * Scans a snapshot whose children are companies, each holding vagas keyed by id, for the vaga
 * whose key equals idVaga. For a match it builds a VagaModel from the vaga and company nodes and
 * swaps in the company fetched through UsersDAO under the company's key. It then hands the model
 * to callback. The scan runs in a GlobalScope coroutine, so onDataChange returns before any result
 * exists.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

class BuscarVagaSimplesListener (
    private val idVaga: String,
    private val callback: Callback<VagaModel>
    ): ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            GlobalScope.async {
                // The loops never break after a match, so callback fires once for each company
                // that holds a vaga with this key.
                for (empresa in snapshot.children) {
                    for (vagaSnapshot in empresa.children) {
                        // A null key becomes the text "null" here, so it matches only an idVaga of
                        // "null".
                        if (vagaSnapshot.key.toString() != idVaga) {
                            continue
                        }

                        val vaga: Vaga = vagaSnapshot.getValue<Vaga>(Vaga::class.java)!!
                        // The snapshot key is copied into vaga.id so that the model's final
                        // argument carries the id.
                        vaga.id = vagaSnapshot.key.toString()
                        val vagaModel =
                                VagaModel(
                                empresa.getValue<Usuario>(Usuario::class.java)!!,
                                null,
                                        arrayListOf<AdequacaoNecessaria>(),
                                vaga,
                                0.0,
                                0.0,
                                "",
                                "",
                                vaga.id
                        )

                        // The Usuario mapped from the company node is replaced by the one UsersDAO
                        // returns for that key before callback sees the model.
                        vagaModel.empresa = awaitCallback<Usuario> { callback ->
                            UsersDAO.buscarUsuario(
                                    callback,
                                    empresa.key.toString()
                            )
                        }
                        // This is not moved onto the main thread.
                        callback.onComplete(vagaModel)
                    }
                }
            }
        }
    }
}
