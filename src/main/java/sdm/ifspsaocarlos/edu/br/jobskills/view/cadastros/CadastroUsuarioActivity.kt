/*
 * Runs the account sign-up screen: it reads name, email, password, confirmation and account type
 * from the form, checks them in a fixed order, then on a main-thread coroutine asks UsersDAO
 * whether the email is taken. If it is free, it creates the Firebase Auth account, requests a
 * verification email, writes the Usuario under Users/<uid> without its password, stores the uid in
 * preferences and closes. The Firebase handles, progress dialog and preferences helper are set in
 * onCreate and dereferenced with !! afterwards, so cadastrar must not run before onCreate. onStart
 * reloads the accessibility settings before redrawing the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.controller.Validate
import sdm.ifspsaocarlos.edu.br.jobskills.dao.UsersDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.view.MensagemActivity

class CadastroUsuarioActivity : AppCompatActivity(), IAcessibilidade{
    /**
     * Filled in onStart from the stored preferences, so it reflects settings changed while the
     * screen was stopped.
     */
    override var adaptacoes: AdaptacoesApp? = null

    /**
     * Null until onCreate; every later use relies on onCreate having run first.
     */
    internal var mAuth: FirebaseAuth? = null
    private var mDatabase: FirebaseDatabase? = null
    internal var mDatabaseReference: DatabaseReference? = null
    internal var mProgressBar:ProgressDialog? = null
    var preferencesHelper : PreferencesHelper? = null

    internal val TAG = "CreateAccountActivity"

    /**
     * The spinner shows these in this order, and the selected string itself is saved as tipoConta,
     * so renaming an entry changes the value stored for new users.
     */
    var listaTipoConta = arrayListOf<String>("Profissional", "Empresa", "Instituição de Ensino")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        renderizarTema(this)
        setContentView(R.layout.activity_cadastro_usuario)
        title = getString(R.string.title_cadastro_usuarios)
        mProgressBar = ProgressDialog(this)

        mDatabase = FirebaseDatabase.getInstance()
        // New users are stored under this node, keyed by their Firebase Auth uid.
        mDatabaseReference = mDatabase!!.reference.child("Users")
        mAuth = FirebaseAuth.getInstance()
        preferencesHelper = PreferencesHelper(this)

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaTipoConta)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sItens = findViewById<Spinner>(R.id.spinnerTipoDeConta)
        sItens.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        //recupera o objeto gerenciador de acessibilidade a partir dos Preferences
        adaptacoes =  preferencesHelper!!.configuracoesAcessibilidade
        //redenriza a interface com a configurações recuperadas
        renderizarTela(this)
    }

    /**
     * Stops at the first failing check: it shows that message, focuses the related field and
     * returns, so one tap yields at most one validation message.
     */
    fun cadastrar(view: View){
        val user = Usuario()
        user.nome = findViewById<EditText>(R.id.et_nome_cadastro).text.toString().trim()
        user.email = findViewById<EditText>(R.id.et_email_cadastro).text.toString().trim()
        // The password is not trimmed, unlike name and email, so " abc" and "abc" count as
        // different and fail the match check.
        user.senha = findViewById<EditText>(R.id.et_senha_cadastro).text.toString()
        user.tipoConta = findViewById<Spinner>(R.id.spinnerTipoDeConta).selectedItem.toString()
        val confirmacaoSenha = findViewById<EditText>(R.id.et_confirma_senha_cadastro).text.toString()

        if(user.nome.isNullOrBlank()){
            var mensagem = getString(R.string.nome_obrigatorio)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_nome_cadastro).requestFocus()
            return
        }

        if(user.email.isNullOrBlank()){
            val mensagem = getString(R.string.email_obrigatorio)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_email_cadastro).requestFocus()
            return
        }

        if(!Validate.isEmailValid(user.email)){
            val mensagem = getString(R.string.entre_email_valido)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_email_cadastro).requestFocus()
            return
        }

        if(user.senha.isNullOrBlank()){
            val mensagem = getString(R.string.senha_obrigatoria)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_senha_cadastro).requestFocus()
            return
        }

        if(confirmacaoSenha.isNullOrBlank()){
            val mensagem = getString(R.string.confirme_a_senha)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_confirma_senha_cadastro).requestFocus()
            return
        }

        // On a mismatch the focus goes to the password field rather than the confirmation field.
        if(confirmacaoSenha != user.senha){
            val mensagem = getString(R.string.senhas_nao_batem)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_senha_cadastro).requestFocus()
            return
        }

        // Runs on the main dispatcher so the dialog and messages after the suspension touch views
        // on the UI thread; awaitCallback suspends until the DAO hands its Boolean to the
        // callback.
        GlobalScope.async(Dispatchers.Main){
            var existeEmail = awaitCallback<Boolean> { UsersDAO.verificarEmailExiste(it, user.email) }

            // Returns before the progress dialog is shown, so there is nothing to hide on this
            // path.
            if(existeEmail){
                mostrarMensagem("Atenção", "E-mail já está em uso!", this@CadastroUsuarioActivity)
                return@async
            }

            mProgressBar!!.setMessage("Cadastrando...")
            mProgressBar!!.show()

            // The !! cannot fail here because the blank checks above already rejected null values.
            // Passing the activity ties the listener to its lifecycle.
            mAuth!!.createUserWithEmailAndPassword(user.email!!, user.senha!!)
                    .addOnCompleteListener(this@CadastroUsuarioActivity) { task ->
                        mProgressBar!!.hide()

                        if (task.isSuccessful) {
                            Log.d(TAG, "createUserWithEmail:success")
                            val firebaseUser = mAuth!!.currentUser
                            val userId = firebaseUser!!.uid

                            // The verification request completes on its own later, so its message
                            // may appear after the confirmation message below.
                            verifyEmail()

                            mostrarMensagem("Atenção", getString(R.string.mensagem_confirmar_email), this@CadastroUsuarioActivity)

                            val currentUserDb = mDatabaseReference!!.child(userId)
                            // Cleared after the account is created and before the write, so the
                            // password is never stored in the database.
                            user.senha = null
                            currentUserDb.setValue(user)
                            val currentUser = mAuth!!.getCurrentUser()
                            preferencesHelper!!.firebaseUID = currentUser!!.getUid()
                            // This only finishes the activity, so the screen closes right after
                            // the messages are requested.
                            updateUserInfoAndUI()
                        } else {
                            Log.w(TAG, "createUserWithEmail:failure", task.exception)
                            // By default the message is the exception's toString; only the
                            // collision and weak-password cases get a fixed Portuguese text.
                            var erro = task.exception.toString()
                            if (task.exception is FirebaseAuthUserCollisionException)
                                erro = "E-mail já está em uso"
                            else if (task.exception is FirebaseAuthWeakPasswordException)
                                erro = "A senha deve ter ao menos 6 caracteres"

                            mostrarMensagem("Atenção", erro, this@CadastroUsuarioActivity)
                        }
                    }
        }
    }

    fun cancelar(view: View){
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result code leaves this screen open.
        if(resultCode == MensagemActivity.RESULT){
            finish()
        }
    }

    internal fun updateUserInfoAndUI() {
        finish()
    }

    /**
     * Relies on currentUser being the account just created; in cadastrar it is called only after
     * createUserWithEmailAndPassword has succeeded.
     */
    internal fun verifyEmail() {
        val mUser = mAuth!!.currentUser;
        mUser!!.sendEmailVerification()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        mostrarMensagem("Atenção","Email de verificação enviado para " + mUser!!.email,
                                this@CadastroUsuarioActivity)
                    } else {
                        Log.e(TAG, "sendEmailVerification", task.exception)
                        mostrarMensagem("Atenção", "Falha ao enviar email de verificação.",
                                this@CadastroUsuarioActivity)
                    }
                }
    }
}
