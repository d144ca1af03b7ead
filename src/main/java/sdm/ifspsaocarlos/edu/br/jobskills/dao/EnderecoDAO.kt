/*
 * Stores and reads addresses under "Enderecos", one node per id, and supplies a fixed list of
 * Brazilian state codes. salvarEndereco writes the node for an id, and buscarEndereco reads it
 * once and reports the result through the callback.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco

object EnderecoDAO {

    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Enderecos")

    /**
     * setValue replaces everything stored at this id rather than merging fields.
     */
    fun salvarEndereco(endereco: Endereco, id: String){
        mDatabaseReference.child(id).setValue(endereco)
    }

    fun buscarEndereco(callback: Callback<Endereco>, id: String){
        if(mDatabaseReference.child(id) == null) {
            callback.onComplete(Endereco())
        } else {
            mDatabaseReference.child(id).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    TODO("not implemented")
                }

                // A missing node yields a default Endereco() instead of null, so the callback
                // always gets an object.
                override fun onDataChange(snapshot: DataSnapshot) {
                    var endereco = Endereco()
                    if(snapshot.exists()){
                        endereco= snapshot.getValue(Endereco::class.java)!!
                    }
                    callback.onComplete(endereco)
                }
            })
        }
    }

    /**
     * Builds a new list of the 27 UF codes on each call, so a caller can change its copy without
     * affecting others.
     */
    fun getListaUF(): ArrayList<String>{
        return arrayListOf("AC",
            "AL",
            "AP",
            "AM",
            "BA",
            "CE",
            "DF",
            "ES",
            "GO",
            "MA",
            "MT",
            "MS",
            "MG",
            "PA",
            "PB",
            "PR",
            "PE",
            "PI",
            "RJ",
            "RN",
            "RS",
            "RO",
            "RR",
            "SC",
            "SP",
            "SE",
            "TO" )
    }
}
