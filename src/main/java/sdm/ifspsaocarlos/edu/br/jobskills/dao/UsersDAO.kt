/*
 * Reads and writes user records in Firebase Realtime Database under a "Users" node, with one child
 * per uid. Each write sets a single field with its own setValue call. Each read attaches a
 * one-shot listener and hands its result to Callback.onComplete later, so callers must continue
 * their work inside the callback rather than expect a return value.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.LoginType
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario

object UsersDAO {

    /**
     * Shared by every method, which builds paths from it as Users/<uid>/<field>.
     */
    private val mDatabaseReference = FirebaseDatabase.getInstance().reference.child("Users")

    /**
     * Writes these five profile fields one by one. Other children of the same uid, such as email
     * and tipoLogin, are left untouched because each setValue targets only its own child.
     */
    fun salvarUsuario(user: Usuario, uid: String) {
        mDatabaseReference.child(uid).child("nome").setValue(user.nome)
        mDatabaseReference.child(uid).child("celular").setValue(user.celular)
        mDatabaseReference.child(uid).child("residencial").setValue(user.residencial)
        mDatabaseReference.child(uid).child("comercial").setValue(user.comercial)
        mDatabaseReference.child(uid).child("perfilSalvo").setValue(user.perfilSalvo)
    }

    fun salvarTipoLogin(loginType: LoginType, uid: String) {
        // getTipoLogin reads this value back and passes it on as a string through toString.
        mDatabaseReference.child(uid).child("tipoLogin").setValue(loginType)
    }

    fun salvarEmail(email: String, uid: String) {
        mDatabaseReference.child(uid).child("email").setValue(email)
    }

    fun getTipoLogin(callback: Callback<String>, uid: String) {
        if(mDatabaseReference.child(uid).child("tipoLogin") == null){
            callback.onComplete("")
        }else {
            mDatabaseReference.child(uid).child("tipoLogin")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            TODO("not implemented")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // Defaults to an empty string, so a uid with no tipoLogin still gets a
                            // callback.
                            var loginType = ""

                            if (dataSnapshot.exists()){
                                loginType = dataSnapshot.value.toString()
                            }
                            callback.onComplete(loginType)
                        }
                    })
        }
    }

    // Scans every stored user looking for one with the given e-mail
    fun verificarEmailExiste(callback: Callback<Boolean>, email: String) {
        mDatabaseReference
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        TODO("not implemented")
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        var existe = false

                        if (dataSnapshot.exists()){
                            // The whole Users node is downloaded and every child's email is
                            // compared. Once any child matches, existe stays true.
                            for (users in dataSnapshot.children) {
                                val user = users.getValue(Usuario::class.java)!!
                                if (user.email == email) {
                                    existe = true
                                }
                            }
                        }
                        callback.onComplete(existe)
                    }
                })
    }

    fun buscarUsuario(callback: Callback<Usuario>, uid: String) {
        mDatabaseReference.child(uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        TODO("not implemented")
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // If the uid has no record, the callback receives a freshly built Usuario
                        // instead of null.
                        var user = Usuario()

                        if (dataSnapshot.exists()){
                            user = dataSnapshot.getValue(Usuario::class.java)!!
                            // The uid is taken from the node key, since salvarUsuario does not
                            // write it as a field.
                            user.uid = dataSnapshot.key.toString()
                        }
                        callback.onComplete(user)
                    }
                })
    }
}
