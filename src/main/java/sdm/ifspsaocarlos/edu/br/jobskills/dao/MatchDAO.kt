/*
 * Stores and reads per-user decisions on job postings under the "MatchVaga" node of Firebase
 * Realtime Database. Each decision is a boolean at the path user id, then posting id. Writes go
 * straight to that path. Reads use single-value listeners and report through a Callback. The two
 * listing methods walk the snapshot in a coroutine, fetch each accepted posting (and in
 * buscarMatchsVaga also the user) one at a time through awaitCallback, and then hand over the
 * whole list once.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

object MatchDAO {
    /**
     * Every path this object builds sits below this node, with the user id first and the posting
     * id second.
     */
    private var mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("MatchVaga")

    fun salvarMatch(idVaga : String, idUsuario: String, aceita: Boolean){
        // setValue overwrites any earlier decision for the same user and posting, so the last call
        // wins; a false decision is stored, not removed.
        mDatabaseReference.child(idUsuario).child(idVaga).setValue(aceita)
    }

    fun verificarMatchExistente(callback: Callback<Boolean>, idVaga: String, idUsuario: String){
        if (mDatabaseReference.child(idUsuario) == null) {
            callback.onComplete(false)
        } else if (mDatabaseReference.child(idUsuario).child(idVaga) == null) {
            callback.onComplete(false)
        } else {
            mDatabaseReference.child(idUsuario).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    TODO("not implemented")
                }

                // Any stored child whose key matches counts, whatever its value, so a rejected
                // posting also reports true; for example, user node {v1: false} with idVaga v1
                // gives true.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    var existe = false
                    if (dataSnapshot.exists()) {
                        for (vaga in dataSnapshot.children) {
                            if(vaga.key == idVaga) {
                                existe = true
                            }
                        }
                    }
                    callback.onComplete(existe)
                }
            })
        }
    }

    fun buscarMatchs(callback: Callback<ArrayList<VagaModel>>, idUsuario: String){
        var vagas: ArrayList<VagaModel> = ArrayList()

        if (mDatabaseReference.child(idUsuario) == null) {
            callback.onComplete(ArrayList())
        } else {
            mDatabaseReference.child(idUsuario).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        GlobalScope.async {
                            for (vaga in dataSnapshot.children) {
                                // Only entries stored as true are fetched; false entries are
                                // skipped.
                                val match = vaga.getValue(Boolean::class.java)
                                if (match == true){
                                    // awaitCallback suspends until VagaDAO answers, so postings
                                    // are fetched one after another in snapshot order, and the
                                    // callback below runs only after the last fetch.
                                    vagas.add(awaitCallback { VagaDAO.buscarVagaSimples(it, vaga.key.toString()) })
                                }
                            }
                            callback.onComplete(vagas)
                        }
                    } else {
                        // A user with no stored decisions gets an empty list.
                        callback.onComplete(vagas)
                    }
                }
            })
        }

    }

    fun buscarMatchsVaga(callback: Callback<ArrayList<VagaModel>>, idVaga: String){
        var vagas: ArrayList<VagaModel> = ArrayList()

        // Reads the whole MatchVaga tree, so the work grows with the total number of users and
        // their entries, not just with the matches for this posting.
        mDatabaseReference.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    GlobalScope.async {
                        for (user in dataSnapshot.children) {
                            for (vaga in user.children){
                                if (vaga.key.toString() == idVaga) {
                                    val match = vaga.getValue(Boolean::class.java)
                                    if (match == true){
                                        val vagaModel = awaitCallback { VagaDAO.buscarVagaSimples(it, vaga.key.toString()) }
                                        // Each accepting user yields its own VagaModel with
                                        // usuario set to that user; for example, two users who
                                        // accepted v1 give two entries for v1.
                                        val usuario = awaitCallback { UsersDAO.buscarUsuario(it, user.key.toString()) }
                                        vagaModel.usuario = usuario
                                        vagas.add(vagaModel)
                                    }
                                }
                            }
                        }
                        callback.onComplete(vagas)
                    }
                } else {
                    callback.onComplete(vagas)
                }
            }
        })
    }
}
