/*
 * Saves and loads one interview schedule (Entrevista) per vacancy and user, at
 * "AgendamentoEntrevista"/vaga id/usuario uid. Both methods build that path from a VagaModel, so
 * the vaga and its usuario must be non-null or the !! operators throw.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Entrevista
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

object AgendamentoDAO{
    private val mDatabaseReference = FirebaseDatabase.getInstance().reference.child("AgendamentoEntrevista")

    fun salvarAgendamento(entrevista: Entrevista){
        mDatabaseReference.child(entrevista.vaga!!.id).child(entrevista.vaga!!.usuario!!.uid).setValue(entrevista)
    }

    fun buscarAgendamento(callback: Callback<Entrevista?>, vagaModel: VagaModel){
        mDatabaseReference.child(vagaModel.id).child(vagaModel.usuario!!.uid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                var ent : Entrevista? = null

                if(p0.exists()){
                    // The loaded Entrevista gets the caller's VagaModel attached, replacing any
                    // vaga that was deserialized.
                    ent = p0.getValue(Entrevista::class.java)
                    ent?.vaga = vagaModel

                }

                // Receives null when no schedule is stored at that path.
                callback.onComplete(ent)
            }
        })
    }
}
