/*
 * Keeps a shared list of areas of activity as the children of the ListaAreasAtuacao node. Adding
 * an area appends it under a generated key. Reading fetches the node once and returns each child's
 * value as a string through the callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

object ListaAreasAtuacaoDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("ListaAreasAtuacao")

    fun getAreasAtuacao(callback: Callback<ArrayList<String>>) {
        mDatabaseReference.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val areas = ArrayList<String>()
                if (snapshot.exists()) {
                    for (postSnapshot in snapshot.children) {
                        // toString() turns each child's value into text, whatever type it was
                        // stored as.
                        areas.add(postSnapshot.value.toString())
                    }
                }
                callback.onComplete(areas)
            }
        })
    }

    fun adicionarAreaAtuacao(areaAtuacao: String) {
        // push() gives each area its own key, so a repeated name is stored twice.
        mDatabaseReference.push().setValue(areaAtuacao)
    }
}
