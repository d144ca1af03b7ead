/*
 * Shows and edits the signed-in user's personal data kept under the Users node of Firebase
 * Realtime Database, keyed by the UID stored in preferences. onCreate sets up the theme, layout,
 * progress dialog and database handles. Each onStart reapplies the accessibility settings, and the
 * first onStart also attaches phone masks and reads the record once to fill the fields. salvar
 * builds a new Usuario from the name and phone fields, requires a non-blank name, passes it to
 * UsersDAO and closes the screen. The email is shown but never read back for saving.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.UsersDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil

class DadosPessoaisActivity : AppCompatActivity(), IAcessibilidade {

    /**
     * Comes from IAcessibilidade and is replaced from preferences on every onStart, before
     * renderizarTela uses it.
     */
    override var adaptacoes: AdaptacoesApp? = null
    private var mDatabase: FirebaseDatabase? = null
    private var mDatabaseReference: DatabaseReference? = null
    private var mProgressBar: ProgressDialog? = null
    var preferencesHelper: PreferencesHelper? = null

    private lateinit var mAuth: FirebaseAuth
    /**
     * Lives only as long as this activity instance, so a recreated activity starts at false and
     * reads the record again.
     */
    private var dadosCarregados = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        renderizarTema(this)

        setContentView(R.layout.activity_dados_pessoais)
        this.setTitle(getString(R.string.title_dados_pessoais))

        preferencesHelper = PreferencesHelper(this)

        mProgressBar = ProgressDialog(this)

        mDatabase = FirebaseDatabase.getInstance()
        // Every read and save here targets one child of this node, named by
        // preferencesHelper.firebaseUID.
        mDatabaseReference = mDatabase!!.reference.child("Users")
        mAuth = FirebaseAuth.getInstance()
    }

    override fun onStart() {
        super.onStart()

        // Read on each start rather than once, so settings changed on another screen show when the
        // user comes back.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade

        renderizarTela(this)

        // The masks and the load run on the first start only, so coming back to this screen adds
        // no second watcher and keeps unsaved edits.
        if (dadosCarregados) return
        dadosCarregados = true

        val mTelefoneResidencial = findViewById(R.id.et_TelefoneResidencial_DadosPessoais) as EditText
        // The watchers are attached before loadData, so the text that onDataChange later sets also
        // goes through the masks.
        mTelefoneResidencial.addTextChangedListener(MaskEditUtil.mask(mTelefoneResidencial, MaskEditUtil.FORMAT_TELEFONE))

        val mTelefoneComercial = findViewById(R.id.et_TelefoneComercial_DadosPessoais) as EditText
        mTelefoneComercial.addTextChangedListener(MaskEditUtil.mask(mTelefoneComercial, MaskEditUtil.FORMAT_TELEFONE))

        val etTelefoneCelular = findViewById(R.id.et_TelefoneCelular_DadosPessoais) as EditText
        etTelefoneCelular.addTextChangedListener(MaskEditUtil.mask(etTelefoneCelular, MaskEditUtil.FORMAT_CELULAR))

        loadData()
    }

    fun loadData() {
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // A single-value listener fires once and then detaches, so nothing has to be removed when
        // the activity stops.
        mDatabaseReference!!.child(preferencesHelper!!.firebaseUID)
                .addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        // On a cancelled read only the dialog goes away, and the fields keep
                        // whatever they held.
                        mProgressBar!!.hide()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val usuario = Usuario()
                        // Absent children keep the Usuario defaults, and the template turns any
                        // stored value into text.
                        if (dataSnapshot.child("nome").value != null) { usuario.nome = "${dataSnapshot.child("nome").value}" }
                        if (dataSnapshot.child("email").value != null) { usuario.email = "${dataSnapshot.child("email").value}" }
                        if (dataSnapshot.child("celular").value != null) { usuario.celular = "${dataSnapshot.child("celular").value}" }
                        if (dataSnapshot.child("residencial").value != null) { usuario.residencial = "${dataSnapshot.child("residencial").value}" }
                        if (dataSnapshot.child("comercial").value != null) { usuario.comercial = "${dataSnapshot.child("comercial").value}" }

                        // The views are looked up inside the callback, which runs after onStart
                        // has returned.
                        findViewById<EditText>(R.id.et_Nome_DadosPessoais).run { setText(usuario.nome) }

                        findViewById<EditText>(R.id.et_Email_DadosPessoais).run { setText(usuario.email) }

                        findViewById<EditText>(R.id.et_TelefoneCelular_DadosPessoais).run { setText(usuario.celular) }

                        findViewById<EditText>(R.id.et_TelefoneResidencial_DadosPessoais).run { setText(usuario.residencial) }

                        findViewById<EditText>(R.id.et_TelefoneComercial_DadosPessoais).run { setText(usuario.comercial) }

                        mProgressBar!!.hide()
                    }
                })
    }

    fun salvar(view: View) {
        // A new Usuario is filled here, so email and any other field not set below keep the
        // defaults of Usuario.
        val usuario = Usuario()

        findViewById<EditText>(R.id.et_Nome_DadosPessoais).run {
            usuario.nome = text.toString()
        }

        findViewById<EditText>(R.id.et_TelefoneCelular_DadosPessoais).run {
            usuario.celular = text.toString()
        }

        findViewById<EditText>(R.id.et_TelefoneResidencial_DadosPessoais).run {
            usuario.residencial = text.toString()
        }

        findViewById<EditText>(R.id.et_TelefoneComercial_DadosPessoais).run {
            usuario.comercial = text.toString()
        }

        usuario.perfilSalvo = true

        // isNullOrBlank also rejects whitespace, so a name of "   " shows the message, moves focus
        // to the name field and saves nothing.
        if (usuario.nome.isNullOrBlank()) {
            val mensagem: String = getString(R.string.nome_obrigatorio)
            mostrarMensagem(
                    "Atenção",
                    mensagem,
                    this
            )
            (findViewById(R.id.et_Nome_DadosPessoais) as EditText).requestFocus()
            return
        }

        // finish follows directly on this call, and nothing here checks whether the save
        // succeeded.
        UsersDAO.salvarUsuario(usuario, preferencesHelper!!.firebaseUID)

        finish()
    }

    /**
     * Takes a View, as layout click handlers do, and only shows a notice without changing the
     * field.
     */
    fun etEmailDadosPessoaisClick(view: View) {
        mostrarMensagem("Atenção", "Atenção! O campo e-mail não é editável.", this)
    }
}
