/*
 * Signs a user into Firebase Authentication by email and password, Google or Facebook, then opens
 * the menu screen in a fresh task. onCreate builds the Google client, wires the Facebook button to
 * LoginManager through callbackManager, and creates the progress dialog, FirebaseAuth instance and
 * PreferencesHelper that the later methods dereference with !!, so those methods depend on
 * onCreate having run. Each successful sign-in stores the Firebase uid in PreferencesHelper and
 * records the login type through UsersDAO before updateUI navigates away. Email login also checks
 * the login type already stored for the account and whether its email is verified.
 * onActivityResult sends the Google result to handleResult by request code and passes any other
 * result to the Facebook callback manager.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.controller.Validate
import sdm.ifspsaocarlos.edu.br.jobskills.dao.UsersDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.LoginType
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.CadastroUsuarioActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.RecuperarSenhaActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.ConfigurarAcessibilidadeActivity
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.MenuActivity

class LoginActivity : AppCompatActivity(), IAcessibilidade {

    val TAG = LoginActivity::class.java.simpleName

    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to tell the
     * Google result apart from Facebook's, which reaches callbackManager instead.
     */
    private val RC_SIGN_IN = 1
    /**
     * Stays null until onCreate; the Facebook login result only reaches the registered callback if
     * onActivityResult forwards it here.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * For controlling progress display
     */
    private var mProgressBar: ProgressDialog? = null

    /**
     * For authentication
     */
    private var mAuth: FirebaseAuth? = null

    /**
     * Both are lateinit and assigned only in onCreate, so calling efetuarLoginGoogle before that
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var gso: GoogleSignInOptions
    lateinit var mGoogleSignInClient: GoogleSignInClient

    var preferencesHelper: PreferencesHelper? = null

    /**
     * {@inheritDoc}
     */
    override var adaptacoes: AdaptacoesApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        super.onCreate(savedInstanceState)

        renderizarTema(this)

        setContentView(R.layout.activity_login)

        // requestIdToken makes the returned account carry the ID token that handleResult turns
        // into a Firebase credential, and requestEmail supplies the address saved through
        // UsersDAO.salvarEmail.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        title = getString(R.string.login)

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        val btnLoginFacebook = findViewById<Button>(R.id.btn_entrar_facebook)

        callbackManager = CallbackManager.Factory.create()

        // Every click starts a login and registers another callback on the LoginManager singleton
        // against the same callbackManager; the result arrives later through onActivityResult, not
        // synchronously here.
        btnLoginFacebook.setOnClickListener(View.OnClickListener{
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d("MenuActivity", "Facebook token received.")

                    // Only this success path continues; cancel and error just log, so the user
                    // stays on this screen with no message.
                    handleFacebookAccessToken(loginResult.accessToken)
                }

                override fun onCancel() {
                    Log.d("menuActivity", "Facebook onCancel.");
                }

                override fun onError(error: FacebookException) {
                    Log.d("MenuActivity", "Facebook onError." + error.toString())
                }

            })
        })

        // One dialog is created here and reused by every email login attempt.
        mProgressBar = ProgressDialog(this)

        // Initialize FirebaseAuth
        mAuth = FirebaseAuth.getInstance()

        preferencesHelper = PreferencesHelper(this)
    }

    override fun onStart() {
        super.onStart()

        // Reloaded on each onStart rather than once in onCreate, so settings changed in
        // ConfigurarAcessibilidadeActivity take effect when the user returns to this screen.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * The single View parameter matches the signature Android expects for a handler named in a
     * layout onClick attribute; the same holds for the other public methods taking a View.
     */
    fun abrirCadastro(view: View) {
        val cadastroIntent = Intent(applicationContext, CadastroUsuarioActivity::class.java)
        startActivity(cadastroIntent)
    }

    fun recuperarSenha(view: View) {
        val recuperarSenhaIntent = Intent(applicationContext, RecuperarSenhaActivity::class.java)
        startActivity(recuperarSenhaIntent)
    }

    fun abrirConfiguracoes(view: View) {
        val configurarAcessibilidadeIntent = Intent(applicationContext, ConfigurarAcessibilidadeActivity::class.java)
        startActivity(configurarAcessibilidadeIntent)
    }

    /**
     * Checks run in a fixed order: blank email, email format, blank password. The first failure
     * shows a message, focuses that field and returns, so a form with both fields blank reports
     * only the missing email.
     */
    fun efetuarLogin(view: View) {
        var user = Usuario()
        var edtEmail = findViewById<EditText>(R.id.et_email_login)

        user.email = edtEmail.text.toString()

        var edtSenha = findViewById<EditText>(R.id.et_senha_login)
        user.senha = edtSenha.text.toString()

        if (user.email.isNullOrBlank()) {
            var mensagem = getString(R.string.usuario_obrigatorio)

            mostrarMensagem("Atenção",mensagem, this)

            val etEmail = findViewById<EditText>(R.id.et_email_login)
            etEmail.requestFocus()

            return
        } else if (!Validate.isEmailValid(user.email)) {
            var mensagem = getString(R.string.entre_email_valido)

            mostrarMensagem("Atenção",mensagem, this)

            val etEmail = findViewById<EditText>(R.id.et_email_login)
            etEmail.requestFocus()

            return
        }

        if(user.senha.isNullOrBlank()) {
            var mensagem = getString(R.string.senha_obrigatoria)
            mostrarMensagem("Atenção", mensagem, this)

            val etSenha = findViewById<EditText>(R.id.et_senha_login)
            etSenha.requestFocus()

            return
        }

        loginUser(user.email, user.senha)
    }

    // Login user method
    private fun loginUser(email: String?, password: String?) {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            mProgressBar!!.setMessage("Entrando...")
            mProgressBar!!.show()

            Log.d(TAG, "Logging in user.")

            // The listener is tied to this activity, so Play Services drops it if the activity
            // stops before the task completes.
            mAuth!!.signInWithEmailAndPassword(email!!, password!!)
                .addOnCompleteListener(this, OnCompleteListener { task ->
                    mProgressBar!!.hide()

                    if (task.isSuccessful) {
                        // Runs in a coroutine on the main dispatcher, so the awaited login-type
                        // lookup reads sequentially and the dialogs and preference writes that
                        // depend on it happen on the UI thread.
                        GlobalScope.async(Dispatchers.Main) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithEmail:success")
                            val user = mAuth!!.currentUser

                            // Reads the login type stored for this uid, which the Google, Facebook
                            // and email paths each write after a successful sign-in.
                            var tipoLoginUsuario = awaitCallback { callback: Callback<String> ->
                                UsersDAO.getTipoLogin(callback, user!!.uid)
                            }

                            var logout = false

                            // A stored GOOGLE or FACEBOOK type blocks password login. For example,
                            // an account that last signed in with Google is told to use Google and
                            // is signed out. A null, empty or any other value, such as NORMAL,
                            // falls through to the verification check.
                            if (tipoLoginUsuario != null && tipoLoginUsuario.isNotEmpty()) {
                                if (tipoLoginUsuario == LoginType.GOOGLE.toString()) {
                                    mostrarMensagem("Atenção", "Favor efetuar login pelo Google.", this@LoginActivity)

                                    logout = true
                                } else if (tipoLoginUsuario == LoginType.FACEBOOK.toString()) {
                                    mostrarMensagem("Atenção", "Favor efetuar login pelo Facebook.", this@LoginActivity)

                                    logout = true
                                }
                            }

                            if (logout) {
                                // Sign out usuário do Firebase.
                                FirebaseAuth.getInstance().signOut()
                                // The uid is cleared along with the Firebase sign-out, so
                                // preferences do not point at a session that was just ended.
                                preferencesHelper!!.firebaseUID = ""
                            } else if (user!!.isEmailVerified) {
                                preferencesHelper!!.firebaseUID = user!!.uid
                                UsersDAO.salvarTipoLogin(LoginType.NORMAL, user!!.uid)
                                updateUI()
                            } else {
                                // If sign in fails, display a message to the user.
                                Log.e(TAG, "signInWithEmail:failure", task.exception)
                                mostrarMensagem("Atenção", "Email ainda não veríficado.", this@LoginActivity)
                            }
                        }
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.e(TAG, "signInWithEmail:failure", task.exception)
                        // Any failed email sign-in, whatever the cause, shows the same invalid
                        // user or password message.
                        val mensagem = getString(R.string.usuario_senha_invalidos)
                        mostrarMensagem("Atenção", mensagem, this)
                    }
                })
        } else {
            mostrarMensagem("Atenção", "Enter all details", this)
        }
    }

    // Update UI method
    internal fun updateUI() {
        // NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so pressing
        // back in the menu does not return to login.
        val intent = Intent(this, MenuActivity::class.java)

        //put it in a fresh stack
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun efetuarLoginGoogle(view: View) {
        // Signing out of the Google client first makes the account chooser appear every time
        // instead of silently reusing the last account.
        mGoogleSignInClient.signOut()

        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    internal fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        // The safe call means nothing happens, not even an error message, if mAuth is still null.
        mAuth?.signInWithCredential(credential)?.addOnCompleteListener(this, OnCompleteListener<AuthResult> {
            task ->
            if (task.isSuccessful) {
                  // Each successful Facebook login overwrites the stored uid and sets the login
                  // type to FACEBOOK, which later blocks email login for that account.
                  preferencesHelper!!.firebaseUID = mAuth!!.currentUser!!.uid
                  UsersDAO.salvarTipoLogin(LoginType.FACEBOOK, mAuth!!.currentUser!!.uid)
                  updateUI()
            } else {
                Log.e(TAG, "signInWithCredential:failure", task.exception)
                mostrarMensagem("Atenção", "Não foi possível efetuar login pelo Facebook.", this)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Google results are taken from the intent directly; this branch does not pass them to
            // callbackManager.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleResult(task)
        }
        else
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        // Called after either branch, so the superclass still sees every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which the catch
            // below turns into the same message as a Firebase failure.
            val account = completedTask.getResult(ApiException::class.java)

            // The ID token is present because gso requested it; the access token argument is null
            // because Firebase needs only the ID token here.
            val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)
            mAuth!!.signInWithCredential(credential).addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    preferencesHelper!!.firebaseUID = mAuth!!.currentUser!!.uid
                    UsersDAO.salvarTipoLogin(LoginType.GOOGLE, mAuth!!.currentUser!!.uid)
                    // Only the Google path saves the email, since the Facebook login asks for
                    // public_profile alone.
                    UsersDAO.salvarEmail(account!!.email.toString(), mAuth!!.currentUser!!.uid)
                    updateUI()
                } else {
                    Log.e(TAG, "signInWithCredential:failure", task.exception)
                    mostrarMensagem("Atenção", "Não foi possível efetuar login pelo Google.", this)
                }
            }
        } catch (e: ApiException) {
            Log.w(TAG, "Google sign in failed", e)
            mostrarMensagem("Atenção", "Não foi possível efetuar login pelo Google.", this)
        }
    }

    /**
     * Opens QuemSouActivity on top of this screen, leaving the login screen on the back stack.
     */
    fun quemSou(view: View) {
        val intent = Intent(this, QuemSouActivity::class.java)
        startActivity(intent)
    }
}
