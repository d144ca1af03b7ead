/*
 * Saves and deletes professional experiences stored as "ExperienciaProfissional/<uid>/<key>".
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import sdm.ifspsaocarlos.edu.br.jobskills.model.ExperienciaProfissional

object ExperienciaProfissionalDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("ExperienciaProfissional")
    fun salvarExperiencia(experiencia: ExperienciaProfissional, uid: String) {
        // A null or blank id marks a new entry, which push() stores under a generated key.
        // Otherwise the entry at its existing key is overwritten.
        if (experiencia.id.isNullOrBlank()) {
            mDatabaseReference.child(uid).push().setValue(experiencia)
        } else {
            mDatabaseReference.child(uid).child(experiencia.id!!).setValue(experiencia)
        }
    }

    /**
     * key is the experience's child key under the user's node.
     */
    fun removerExperiencia(key: String, uid: String) {
        mDatabaseReference.child(uid).child(key).removeValue()
    }
}
