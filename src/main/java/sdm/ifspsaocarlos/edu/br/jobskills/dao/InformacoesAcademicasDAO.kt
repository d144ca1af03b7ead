/*
 * Saves and deletes a user's academic records under the InformacoesAcademicas node, keyed first by
 * user id and then by record key.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import sdm.ifspsaocarlos.edu.br.jobskills.model.InformacaoAcademica

object InformacoesAcademicasDAO {
    private val mDatabaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("InformacoesAcademicas")

    /**
     * A null or blank id means a new record under a push() key; any other id overwrites that
     * child.
     */
    fun salvarInformacaoAcademica(informacaoAcademica: InformacaoAcademica, uid: String) {
        if (informacaoAcademica.id.isNullOrBlank()) mDatabaseReference.child(uid).push().setValue(informacaoAcademica)
        else mDatabaseReference.child(uid).child(informacaoAcademica.id!!).setValue(informacaoAcademica)
    }

    fun removerInformacaoAcademica(key: String, uid: String) {
        mDatabaseReference.child(uid).child(key).removeValue()
    }
}
