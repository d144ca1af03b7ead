/*
 * Shows the signed-in user's company profile for editing and writes it back to the Realtime
 * Database under "Users/<uid>", with the uid taken from PreferencesHelper. onCreate sets up the
 * database and auth handles. onStart applies the accessibility settings and, on the first start,
 * attaches input masks and calls loadData, which fills the fields from a single read. salvar
 * checks the name, writes each field as its own child value and closes the screen. The e-mail
 * field shows the auth account's address, and tapping it only shows a notice.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_dados_empresa.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil

class DadosEmpresaActivity : AppCompatActivity(), IAcessibilidade {
    /**
     * These accessibility settings are reloaded from preferences on every onStart, before
     * renderizarTela, so changes made on other screens apply when the user returns here.
     */
    override var adaptacoes: AdaptacoesApp? = null

    var preferencesHelper : PreferencesHelper? = null
    private var mDatabaseReference: DatabaseReference? = null
    private var mDatabase: FirebaseDatabase? = null
    private var mAuth: FirebaseAuth? = null
    private var mProgressBar : ProgressDialog? = null
    /**
     * Belongs to this activity instance only, so a recreated activity attaches the masks and loads
     * the data again.
     */
    private var dadosCarregados = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // renderizarTema runs before setContentView, so its theme is already in effect when the
        // layout is inflated.
        renderizarTema(this)
        setContentView(R.layout.activity_dados_empresa)
        this.title = this.getString(R.string.dados_da_empresa)

        this.preferencesHelper = PreferencesHelper(this)
        mProgressBar = ProgressDialog(this)

        mDatabase = FirebaseDatabase.getInstance()
        // Every read and write in this class uses paths relative to the "Users" node.
        mDatabaseReference = mDatabase!!.reference!!.child("Users")

        mAuth = FirebaseAuth.getInstance()
    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)

        // The masks and the load run on the first start only, so coming back to this screen adds
        // no second watcher and keeps unsaved edits.
        if (dadosCarregados) return
        dadosCarregados = true

        // The mask watchers are attached before loadData, so the values that setText puts into
        // these fields also pass through the formatting.
        et_Cnpj_DadosEmpresa.addTextChangedListener(MaskEditUtil.mask(et_Cnpj_DadosEmpresa, MaskEditUtil.FORMAT_CNPJ))
        et_TelefoneCelular_DadosEmpresa.addTextChangedListener(MaskEditUtil.mask(et_TelefoneCelular_DadosEmpresa, MaskEditUtil.FORMAT_CELULAR))
        et_TelefoneComercial_DadosEmpresa.addTextChangedListener(MaskEditUtil.mask(et_TelefoneComercial_DadosEmpresa, MaskEditUtil.FORMAT_TELEFONE))

        loadData()
    }

    fun loadData() {
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()

        // This is a one-shot read, and no listener stays attached, so later remote changes do not
        // refresh the form.
        mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val user = Usuario()
                // A missing child has a null value, and its toString gives "null", so the replace
                // turns it into an empty string.
                user.cnpj = dataSnapshot.child("cnpj").value.toString().replace("null", "")
                user.nome = dataSnapshot.child("nome").value.toString().replace("null", "")
                user.contato = dataSnapshot.child("contato").value.toString().replace("null", "")

                // The e-mail comes from the auth account, not from the database record, and stays
                // unset when no user is signed in.
                if(mAuth!!.currentUser != null)
                    user.email = mAuth!!.currentUser!!.email.toString().replace("null", "")
                // celular and comercial are assigned only when the child exists; otherwise they
                // keep whatever value Usuario gives them.
                val celular: Any? = dataSnapshot.child("celular").value
                if (celular != null)
                    user.celular = celular.toString()
                val comercial : Any? = dataSnapshot.child("comercial").value
                if (comercial != null)
                    user.comercial = comercial.toString()

                // A blank cnpj or contato is not written into its field, so that field keeps its
                // current content or hint. Nome, e-mail and the phone fields are always set.
                if (!user.cnpj.isNullOrBlank())
                    et_Cnpj_DadosEmpresa.setText(user.cnpj)
                et_Nome_DadosEmpresa.setText(user.nome)
                if (!user.contato.isNullOrBlank())
                    et_NomeParaContato_DadosEmpresa.setText(user.contato)
                et_Email_DadosEmpresa.setText(user.email)
                et_TelefoneCelular_DadosEmpresa.setText(user.celular)
                et_TelefoneComercial_DadosEmpresa.setText(user.comercial)
                mProgressBar!!.hide()
            }
            // If the read is cancelled, the dialog closes and the fields stay as they were.
            override fun onCancelled(databaseError: DatabaseError) {
                mProgressBar!!.hide()
            }
        })
    }

    fun salvar(view: View){
        val user = Usuario()
        user.cnpj = et_Cnpj_DadosEmpresa.text.toString()
        user.nome = et_Nome_DadosEmpresa.text.toString()
        user.contato = et_NomeParaContato_DadosEmpresa.text.toString()
        user.celular = et_TelefoneCelular_DadosEmpresa.text.toString()
        user.comercial = et_TelefoneComercial_DadosEmpresa.text.toString()
        // This flag is always stored as true whenever the save goes through.
        user.perfilSalvo = true

        // Nome is the only required field. If it is blank, a message is shown, focus moves to the
        // field and nothing is written.
        if (user.nome.isNullOrBlank()){
            this.mostrarMensagem("Atenção", this.getString(R.string.nome_obrigatorio), this)
            et_Nome_DadosEmpresa.requestFocus()
        } else {
            // Each field is written with its own setValue call, and the masked text is stored as
            // it appears. finish runs right away without waiting for the writes to complete.
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("cnpj").setValue(user.cnpj)
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("nome").setValue(user.nome)
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("contato").setValue(user.contato)
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("celular").setValue(user.celular)
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("comercial").setValue(user.comercial)
            mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).child("perfilSalvo").setValue(user.perfilSalvo)
            finish()
        }
    }

    /**
     * The e-mail field cannot be edited here; tapping it only shows this notice.
     */
    fun etEmailDadosEmpresaClick(view: View){
        this.mostrarMensagem("Atenção", "Atenção! O campo e-mail não é editável.", this)
    }

}
