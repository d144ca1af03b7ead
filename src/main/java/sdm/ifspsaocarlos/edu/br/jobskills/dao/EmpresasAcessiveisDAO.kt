/*
 * Loads every node under "Users" once, keeps those whose tipoConta is "Empresa", and asks
 * AreasAtuacaoDAO for each one's areas of action, suspending until that callback answers through
 * awaitCallback. A company becomes an EmpresasAcessiveis holding its uid and nome when its areas
 * contain the requested areaAtuacao. An empty areaAtuacao keeps every company. The filtered list
 * goes to the caller's callback from a coroutine, not from the listener itself.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.EmpresasAcessiveis
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario

object EmpresasAcessiveisDAO {
    private val mDatabaseReference = FirebaseDatabase.getInstance().reference.child("Users")

    /**
     * The result arrives only through callback; the expression's own value is whatever
     * addListenerForSingleValueEvent returns.
     */
    fun getEmpresasAcessiveis(callback: Callback<ArrayList<EmpresasAcessiveis>>, areaAtuacao: String) =
        mDatabaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // The coroutine lets awaitCallback suspend inside the loop, so the area lookups
                // run one company after another.
                GlobalScope.async {
                    val empresas = ArrayList<EmpresasAcessiveis>()
                    if (snapshot.exists()) {
                        for (postSnapshot in snapshot.children) {
                            val user = postSnapshot.getValue(Usuario::class.java)!!
                            // The node key is copied into uid because both the area lookup and the
                            // result entry use it.
                            user.uid = postSnapshot.key.toString()
                            if (user.tipoConta == "Empresa") {
                                //traz todas as areaS de atuacao da empresa para fazer a busca
                                val listaAux1 = awaitCallback<ArrayList<String>> {
                                    AreasAtuacaoDAO.getAreasAtuacao(
                                        it,
                                        user.uid
                                    )
                                }
                                // An empty areaAtuacao means no filter. For example, "" keeps
                                // every company, while "TI" keeps only companies whose list holds
                                // exactly "TI".
                                if (listaAux1.contains(areaAtuacao) || areaAtuacao.isEmpty()) {
                                    val empresa = EmpresasAcessiveis(user.uid, user.nome)
                                    empresas.add(empresa)
                                }
                            }
                        }
                    }
                    // Runs once per read, with an empty list when the "Users" node doesn't exist
                    // or no company matches.
                    callback.onComplete(empresas)
                }
            }
        })
}
