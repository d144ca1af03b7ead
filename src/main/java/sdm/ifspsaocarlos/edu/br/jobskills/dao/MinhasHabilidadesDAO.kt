/*
 * Stores skill names grouped by area under the HabilidadesPorAreaCapes node, each pushed under a
 * generated key. The writer and the reader build the area key the same way, by stripping dots and
 * hyphens, so a skill written for an area is found when that same area string is read. Reading
 * fetches the area's children once and passes them to a callback as a list.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

object MinhasHabilidadesDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("HabilidadesPorAreaCapes")

    fun adicionarHabilidadePorAreaCapes(habilidadeAreaCapes: String, areaCapes: String) {
        // The key is the whole area path, without '.' and '-'
        var areaFinal = ""
        if (!areaCapes.isBlank()) {
            // For example, "1.03-4 Exemplo" gives the key "1034 Exemplo"; dots are not allowed in
            // database keys.
            areaFinal = areaCapes.replace(".", "").replace("-", "")
        }
        mDatabaseReference.child(areaFinal).push().setValue(habilidadeAreaCapes)
    }

    fun getHabilidadesPorAreaCapes(areaCapes: String, callback: Callback<ArrayList<String>>) {
        // This must stay identical to the key rule used when adding; otherwise the read targets a
        // different child and returns an empty list.
        var areaFinal = ""
        if (!areaCapes.isBlank()) {
            areaFinal = areaCapes.replace(".", "").replace("-", "")
        }
        mDatabaseReference.child(areaFinal).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val habilidadesAreaCapes = ArrayList<String>()
                if (snapshot.exists()) {
                    for (postSnapshot in snapshot.children) {
                        habilidadesAreaCapes.add(postSnapshot.getValue(String::class.java)!!)
                    }
                }
                // The callback gets an empty list when the area has no skills yet.
                callback.onComplete(habilidadesAreaCapes)
            }
        })
    }
}
