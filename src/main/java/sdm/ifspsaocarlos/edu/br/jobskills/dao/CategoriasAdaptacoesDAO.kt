/*
 * Reads the "CategoriasAdaptacoes" node of the Firebase Realtime Database, where each category is
 * a child key whose own children are adaptation strings. getCategorias returns the category keys,
 * and getAdaptacoes returns the string values under one chosen category. Both do a one-shot read
 * and deliver the list through a Callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

object CategoriasAdaptacoesDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("CategoriasAdaptacoes")

    fun getCategorias(callback: Callback<ArrayList<String>>) {
        mDatabaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            // The callback fires only when the node exists, so with no data the caller gets no
            // result at all.
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    val categorias: ArrayList<String> = ArrayList()
                    for (postSnapshot in p0.children) {
                        // Category names are the child keys, not their values, so a node shaped
                        // {A: {...}, B: {...}} yields [A, B].
                        categorias.add(postSnapshot.key!!)
                    }

                    callback.onComplete(categorias)
                }
            }

        })
    }

    fun getAdaptacoes(categoria: String, callback: Callback<ArrayList<String>>) {
        mDatabaseReference.child(categoria).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    val adaptacoes: ArrayList<String> = ArrayList()
                    for (postSnapshot in p0.children) {
                        // Each child value must be a String; a null value throws on this
                        // assertion.
                        adaptacoes.add(postSnapshot.getValue(String::class.java)!!)
                    }
                    callback.onComplete(adaptacoes)
                }
            }

        })
    }
}
