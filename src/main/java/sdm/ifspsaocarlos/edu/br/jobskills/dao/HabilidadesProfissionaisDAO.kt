/*
 * Stores and reads each user's professional skills in the Realtime Database, with one subtree per
 * user id under the HabilidadeProfissional node. Saving adds or overwrites a child, removal
 * deletes one by key, and reading fetches the subtree once and passes the decoded list to a
 * callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional

object HabilidadesProfissionaisDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("HabilidadeProfissional")

    /**
     * A null or blank id gets a fresh key from push(); any other id is used as the key, so saving
     * again replaces the stored record rather than adding a copy.
     */
    fun salvarHabilidade(habilidade: HabilidadeProfissional, uid: String) {
        if (habilidade.id.isNullOrBlank()) mDatabaseReference.child(uid).push().setValue(habilidade)
        else mDatabaseReference.child(uid).child(habilidade.id!!).setValue(habilidade)
    }

    fun removerHabilidade(key: String, uid: String) {
        mDatabaseReference.child(uid).child(key).removeValue()
    }

    fun getHabilidadesProfissionais(callback: Callback<ArrayList<HabilidadeProfissional>>, id: String) {
        if (mDatabaseReference.child(id) == null) callback.onComplete(ArrayList())
        else mDatabaseReference.child(id).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val habilidade = ArrayList<HabilidadeProfissional>()
                if (snapshot.exists()) {
                    for (postSnapshot in snapshot.children) {
                        habilidade.add(postSnapshot.getValue(HabilidadeProfissional::class.java)!!)
                    }
                }
                // This runs once per call, and it passes an empty list when the user has no
                // skills.
                callback.onComplete(habilidade)
            }
        })
    }
}
