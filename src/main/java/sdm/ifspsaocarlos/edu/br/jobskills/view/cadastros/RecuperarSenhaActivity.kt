/*
 * Asks Firebase Authentication to send a password-reset email to the address typed on this screen.
 * onCreate applies the theme, loads the layout and creates the auth and preferences helpers, and
 * onStart then loads the accessibility settings into adaptacoes before renderizarTela uses them.
 * recuperarSenha checks the field and reports the outcome through mostrarMensagem.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class RecuperarSenhaActivity : AppCompatActivity(), IAcessibilidade {
    private val TAG = "ForgotPasswordActivity"
    private var mAuth: FirebaseAuth? = null
    var preferencesHelper: PreferencesHelper? = null
    override var adaptacoes: AdaptacoesApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_recuperar_senha)
        title = getString(R.string.recuperar_senha)
        mAuth = FirebaseAuth.getInstance()
        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()
        // preferencesHelper is set in onCreate, which runs before onStart, and the settings are
        // read again on every start.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * Takes a View, the signature Android needs for an onClick handler declared in a layout.
     */
    fun recuperarSenha(view: View) {
        val email = findViewById<EditText>(R.id.et_email_recuperacao)?.text.toString()
        // isBlank rejects both empty and whitespace-only input, keeping the user on the field.
        if (email.isBlank()) {
            val mensagem = getString(R.string.usuario_obrigatorio)
            mostrarMensagem("Atenção", mensagem, this)
            findViewById<EditText>(R.id.et_email_recuperacao).requestFocus()
            return
        }
        if (!TextUtils.isEmpty(email)) {
            // The reset request finishes asynchronously, and the listener shows its message once
            // Firebase reports the result.
            mAuth!!.sendPasswordResetEmail(email)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val message = "E-mail de recuperação enviado."
                            Log.d(TAG, message)
                            mostrarMensagem("Atenção", message, this)
                        } else {
                            // Every failure, whatever its exception, shows the same no-user
                            // message.
                            Log.w(TAG, task.exception!!.message)
                            mostrarMensagem("Atenção", "Nenhum usuário encontrado com esse e-mail.", this)
                        }
                    }
        } else {
            mostrarMensagem("Atenção", "Enter Email", this)
        }
    }
}
