/*
 * Stores and reads a user's areas of practice in the Firebase Realtime Database under the
 * "AreasAtuacao" node, keyed first by user uid and then by entry key. Saving either pushes a new
 * child or overwrites an existing one, removal deletes one entry by key, and reading fetches the
 * uid's children once and passes only their area strings to a Callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AreaAtuacao

object AreasAtuacaoDAO {
    /**
     * All three operations share this root reference, so every entry lives at
     * AreasAtuacao/<uid>/<key>.
     */
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("AreasAtuacao")

    fun salvarAreaAtuacao(area: AreaAtuacao, uid: String) {
        // Without an id a new key is generated; otherwise the existing entry is overwritten
        if (area.id.isNullOrBlank()) {
            mDatabaseReference.child(uid).push().setValue(area)
        } else {
            mDatabaseReference.child(uid).child(area.id!!).setValue(area)
        }
    }

    fun removerAreaAtuacao(key: String, uid: String) {
        mDatabaseReference.child(uid).child(key).removeValue()
    }

    /**
     * Reads once instead of listening, so later changes are not delivered; a uid with no stored
     * entries yields an empty list.
     */
    fun getAreasAtuacao(callback: Callback<ArrayList<String>>, id: String) {
        val areas: ArrayList<String> = ArrayList()
        if(mDatabaseReference.child(id) == null) {
            callback.onComplete(areas)
        } else {
            mDatabaseReference.child(id).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(p0: DataSnapshot) {
                    if (p0.exists()) {
                        for (postSnapshot in p0.children) {
                            // Every child must deserialize into AreaAtuacao; a null value throws
                            // on this assertion.
                            val area = postSnapshot.getValue(AreaAtuacao::class.java)!!
                            areas.add(area.area)
                        }
                    }
                    callback.onComplete(areas)
                }
            })
        }
    }
}
