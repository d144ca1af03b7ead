/*
 * Reads and writes job records under the "Vagas" node, grouped by owner uid and then by job id.
 * Writes target one child node directly, while every query attaches a one-shot listener carrying
 * the caller's Callback, so results arrive asynchronously rather than as return values.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

object VagaDAO {


    private val mDatabaseReference = FirebaseDatabase.getInstance().reference
            .child("Vagas")

    fun salvarVaga(vaga: Vaga, uid: String) {

        // Sem id cria um novo nó; com id sobrescreve o existente
        if (vaga.id.isNullOrBlank()) {
            // push() generates a fresh key on each call, so saving the same id-less Vaga twice
            // creates two separate entries.
            mDatabaseReference
                    .child(uid)
                    .push()
                    .setValue(vaga)
        } else {
            mDatabaseReference
                    .child(uid)
                    .child(vaga.id)
                    .setValue(vaga)
        }
    }

    fun removerVaga(uid: String, vaga: Vaga) {
        // The Task returned by removeValue is not observed, so the caller gets no completion
        // signal.
        mDatabaseReference
                .child(uid)
                .child(vaga.id)
                .removeValue()
    }

    fun getVagas(callback: Callback<ArrayList<Vaga>>, uid: String, encerradas: Boolean) {
        // Reads only this owner's subtree once; encerradas travels with the callback into
        // GetVagasListener.
        mDatabaseReference.child(uid)
                .addListenerForSingleValueEvent(GetVagasListener(encerradas, callback))
    }

    fun buscarVagas(callback: Callback<ArrayList<VagaModel>>,
                    proximidade: Double,
                    minimoAcessibildade: Double,
                    minimoProfissional: Double,
                    acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria>,
                    habilidadesProfissionais: ArrayList<HabilidadeProfissional>,
                    permiteCandidatura: Boolean?,
                    keyUser: String,
                    googleKey: String) {
        // Searches every owner's jobs by reading the whole "Vagas" node once; thresholds, the
        // user's skills and adequacies, keyUser and googleKey all go to BuscarVagasListener.
        mDatabaseReference
                .addListenerForSingleValueEvent(BuscarVagasListener(acessibiliadesRequeridas,
                        minimoAcessibildade,
                        keyUser,
                        permiteCandidatura,
                        googleKey,
                        proximidade,
                        habilidadesProfissionais,
                        minimoProfissional,
                        callback))
    }

    fun buscarVaga(callback: Callback<VagaModel>,
                   idVaga: String,
                   keyUser: String,
                   googleKey: String) {

        // These start empty, unlike buscarVagas, where the caller supplies them.
        val acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria> = ArrayList()
        val habilidadesProfissionais: ArrayList<HabilidadeProfissional> = ArrayList()

        // Reads the full "Vagas" node because only idVaga, not the owner uid, is known here.
        mDatabaseReference
                .addListenerForSingleValueEvent(BuscarVagaListener(acessibiliadesRequeridas,
                        keyUser,
                        habilidadesProfissionais,
                        idVaga,
                        googleKey,
                        callback))
    }

    fun buscarVagaSimples(callback: Callback<VagaModel>, idVaga: String) {
        // Passes only idVaga and the callback, with no user key or Google key.
        mDatabaseReference
                .addListenerForSingleValueEvent(BuscarVagaSimplesListener(idVaga,
                        callback))
    }
}
