/*
 * Holds a database reference to the Instituicoes node, private to this object.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

object InstituicoesDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Instituicoes")
}
