/*
 * Turns a Firebase snapshot of vagas into a list filtered by closed state and hands it to the
 * callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga

class GetVagasListener(private val encerradas: Boolean,
                       private val callback: Callback<ArrayList<Vaga>>) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val vagas = arrayListOf<Vaga>()
        if (snapshot.exists()) {
            for (postSnapshot in snapshot.children) {
                val vaga = postSnapshot.getValue(Vaga::class.java)!!
                // The id comes from the child's key, not from the stored fields.
                vaga.id = postSnapshot.key.toString()
                // encerradas true keeps only closed vagas, false only open ones.
                if (vaga.encerrada == encerradas)
                    vagas.add(vaga)
            }
        }
        // A missing node still completes, with an empty list.
        callback.onComplete(vagas)
    }
}
