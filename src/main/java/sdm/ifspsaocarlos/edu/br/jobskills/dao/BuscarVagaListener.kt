/*
 * Receives a Firebase value event for a single vaga and, when the snapshot holds data, starts a
 * coroutine that passes this listener and the snapshot to BuscarVagaOnDataChange. Through this
 * listener it also reaches the stored keys, lists and callback. A snapshot that does not exist
 * starts no coroutine, so nothing here calls callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

/**
 * Firebase listener that hands an existing snapshot to BuscarVagaOnDataChange for vaga idVaga; the
 * result arrives through callback.
 */
class BuscarVagaListener(
    var acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria>,
    val keyUser: String,
    var habilidadesProfissionais: ArrayList<HabilidadeProfissional>,
    val idVaga: String,
    val googleKey: String,
    val callback: Callback<VagaModel>
): ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            // The this@ qualifier is needed because inside the lambda this is the CoroutineScope.
            // The work runs on GlobalScope's default dispatcher, off the thread that delivered
            // onDataChange.
            GlobalScope.async { BuscarVagaOnDataChange(this@BuscarVagaListener, snapshot).onDataChange() }
        }
    }

}
