/*
 * Starts a vaga search when a Firebase value event delivers a snapshot. The listener itself only
 * stores the criteria; onDataChange launches a coroutine in GlobalScope, builds a
 * VagaDAOBuscarVagasOnDataChange from the snapshot, the criteria, the callback and a set of lookup
 * functions, and calls its onDataChange there, so the search work runs outside the listener call.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

/**
 * Carries the search criteria through to VagaDAOBuscarVagasOnDataChange; results arrive through callback
 * instead of being returned.
 */
class BuscarVagasListener(val acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria>, val minimoAcessibildade: Double,
                          val keyUser: String, val permiteCandidatura: Boolean?, val googleKey: String,
                          val proximidade: Double, val habilidadesProfissionais: ArrayList<HabilidadeProfissional>,
                          val minimoProfissional: Double, val callback: Callback<ArrayList<VagaModel>>): ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        TODO("not implemented")
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // The async result is never awaited, so onDataChange returns at once and the search
        // finishes later on its own.
        GlobalScope.async {
            // keyUser is not passed here directly; ExisteFunction and EnderecoUsuarioFunction
            // receive the listener itself instead. Inside async a plain this would be the
            // coroutine scope, hence this@BuscarVagasListener.
            VagaDAOBuscarVagasOnDataChange(snapshot, callback, acessibiliadesRequeridas, minimoAcessibildade,
                    permiteCandidatura, proximidade, googleKey, minimoProfissional, habilidadesProfissionais,
                    { empresa, it -> ListaAcessibilidadesFunction(empresa)(it) },
                    { vaga, it -> ExisteFunction(this@BuscarVagasListener, vaga)(it) },
                    { empresa, it -> EnderecoEmpresaFunction(empresa)(it) },
                    EnderecoUsuarioFunction(this@BuscarVagasListener),
                    { vaga, it -> ListaHabilidadesRequeridasFunction(vaga)(it) },
                    { vaga, it -> ListaHabilidadesObrigatoriasFunction(vaga)(it) }).onDataChange()
        }
    }

}
