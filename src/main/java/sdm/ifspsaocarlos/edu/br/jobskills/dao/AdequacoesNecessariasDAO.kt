/*
 * Stores, deletes and reads AdequacaoNecessaria records in Firebase Realtime Database under
 * "AdequacoesNecessarias", grouped by a uid path segment. Saving either creates a new child or
 * overwrites an existing one, depending on whether the record already has an id. Reading does a
 * one-time fetch and returns a list through Callback. Each snapshot key is copied into the
 * record's id, so items can later be overwritten or removed by that key.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria

object AdequacoesNecessariasDAO{

    private val mDatabaseReference = FirebaseDatabase.getInstance().reference.child("AdequacoesNecessarias")


    fun salvarAdequacao(adequacao : AdequacaoNecessaria,uid: String){
        val key = adequacao.id
        // A null or blank id means a new record, and push() generates a unique child key for it;
        // otherwise the child named by id is replaced whole.
        if (key.isNullOrBlank()){
            mDatabaseReference.child(uid).push().setValue(adequacao)
        }else{
            mDatabaseReference.child(uid).child(key).setValue(adequacao)
        }
    }

    fun removerAdequacao(key: String, uid: String){
        mDatabaseReference.child(uid).child(key).removeValue()
    }

    fun getAdequacoesNecessarias(callback: Callback<ArrayList<AdequacaoNecessaria>>, id: String){
        if(mDatabaseReference.child(id) == null){
            callback.onComplete(ArrayList<AdequacaoNecessaria>())
        }else{
            mDatabaseReference.child(id).addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onCancelled(p0: DatabaseError) {
                    TODO("not implemented")
                }

                override fun onDataChange(p0: DataSnapshot) {
                    val listAdequacoes : ArrayList<AdequacaoNecessaria> = ArrayList()

                    if (p0.exists()) {
                        for (adequacaoSnapshot: DataSnapshot in p0.children) {
                            val adequacao = adequacaoSnapshot.getValue(AdequacaoNecessaria::class.java)
                            // Sets id from the snapshot key so the item can later go back to
                            // salvarAdequacao (overwrite) or removerAdequacao.
                            adequacao!!.id = adequacaoSnapshot.key.toString()
                            listAdequacoes.add(adequacao)

                        }
                    }
                    // Gets an empty list when the uid node does not exist or has no children.
                    callback.onComplete(listAdequacoes)
                }
            })
        }
    }
}
