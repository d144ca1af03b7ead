package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

/**
 * Carries the search criteria through to BuscarVagasOnDataChange; results arrive through callback
 * instead of being returned.
 */
class BuscarVagasListener(val acessibiliadesRequeridas: ArrayList<*>, val minimoAcessibildade: Double,
                          val keyUser: String, val permiteCandidatura: Boolean?, val googleKey: String?,
                          val proximidade: Double, val habilidadesProfissionais: ArrayList<*>,
                          val minimoProfissional: Double, val callback: Callback<Any>): ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // onDataChange returns at once, and the search continues on a GlobalScope coroutine.
        GlobalScope.async { BuscarVagasOnDataChange(this@BuscarVagasListener, snapshot) }
    }

}
