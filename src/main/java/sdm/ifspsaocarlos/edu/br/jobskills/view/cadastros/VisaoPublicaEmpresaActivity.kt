/*
 * Shows a read-only public profile of a company. onCreate settles which uid to show: it starts
 * from the signed-in uid kept in preferences, then replaces it with the one from the intent extra.
 * That extra is either an EmpresasAcessiveis object or a plain uid string, stored under the same
 * key. carregarDados then makes four one-shot reads keyed by that uid, under Users, Enderecos,
 * AreasAtuacao and AdequacoesNecessarias. Each read fills its own TextView from the model's
 * toString() when its data arrives; the reads are independent and can finish in any order. onStart
 * reloads the accessibility settings and reapplies them each time the screen becomes visible.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.AreaAtuacao
import sdm.ifspsaocarlos.edu.br.jobskills.model.EmpresasAcessiveis
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario

class VisaoPublicaEmpresaActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null

    private var mDatabase: FirebaseDatabase? = null
    var preferencesHelper: PreferencesHelper? = null
    /**
     * carregarDados reads this uid, so it must be settled before that call; it stays empty until
     * onCreate sets it.
     */
    private var uid: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_visao_publica_empresa)
        title = getString(R.string.visao_publica)
        preferencesHelper = PreferencesHelper(this)
        mDatabase = FirebaseDatabase.getInstance()
        // With no extra, the profile shown is the signed-in user's own.
        uid = preferencesHelper!!.firebaseUID

        // Pega da intent qualquer um uid ou o objeto Serializável que contém o usuário
        var empresaSerializable = intent.getSerializableExtra(VISAO_PUBLICA_EMPRESA_EXTRA) as? EmpresasAcessiveis
        empresaSerializable?.let {
            uid = it.uid
        }
        // The same key is read again as a String. When the extra holds an object this read yields
        // null, so at most one of the two branches replaces uid.
        var empresaUid = intent.getStringExtra(VISAO_PUBLICA_EMPRESA_EXTRA)
        empresaUid?.let {
            uid = it
        }

        // This runs only after uid is final, because every query path is built from it.
        carregarDados()
    }

    override fun onStart() {
        super.onStart()
        // Loading these settings in onStart means changes made on other screens show up when the
        // user returns here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    fun carregarDados() {
        // Each listener fires once with the data as it is now; later changes in the database do
        // not update the screen.
        mDatabase!!.reference.child("Users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val empresa = dataSnapshot.getValue(Usuario::class.java)!!
                val strEmpresa = empresa.toString()
                val campoUsuario = findViewById<TextView>(R.id.tvDadosDaEmpresa)
                // trimIndent removes the common leading indentation and the blank first and last
                // lines from the model's multi-line toString text.
                campoUsuario.text = strEmpresa.trimIndent()
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        mDatabase!!.reference.child("Enderecos").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // With no Enderecos record, toString() of null gives "null"; the field then keeps
                // its layout text.
                val enderecoEmpresa = dataSnapshot.getValue(Endereco::class.java)
                val strEnderecoEmpresa = enderecoEmpresa.toString()
                if (strEnderecoEmpresa != "null") {
                    val campoEnderecoEmpresa = findViewById<TextView>(R.id.tvEnderecoEmpresa)
                    campoEnderecoEmpresa.text = strEnderecoEmpresa.trimIndent()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        mDatabase!!.reference.child("AreasAtuacao").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Each child's text and a newline are appended to whatever the view already
                    // holds, including any text from the layout. For example, areas "A" and "B"
                    // give "A\nB\n".
                    for (data in dataSnapshot.children) {
                        val areaAtuacao = data.getValue(AreaAtuacao::class.java)
                        val strDetalheAreaAtuacao = areaAtuacao.toString()
                        val campoAreaAtuacao = findViewById<TextView>(R.id.tvAreasAtuacao)
                        campoAreaAtuacao.text = campoAreaAtuacao.text.toString() + strDetalheAreaAtuacao + "\n"
                    }

                    // trimEnd drops the trailing newline from the last append, so "A\nB\n" becomes
                    // "A\nB".
                    val textoAreaAtuacao = findViewById<TextView>(R.id.tvAreasAtuacao).text.toString().trimEnd()
                    findViewById<TextView>(R.id.tvAreasAtuacao).text = textoAreaAtuacao
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        mDatabase!!.reference.child("AdequacoesNecessarias").child(uid).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // If there are no entries, the view keeps its layout text.
                if (dataSnapshot.exists()) {
                    for (data in dataSnapshot.children) {
                        val adequacoesNecessarias = data.getValue(AdequacaoNecessaria::class.java)

                        val strAdequacoesNecessarias = adequacoesNecessarias.toString()
                        // This view, tvAcessibilidadesOferecidas, is where the AdequacaoNecessaria
                        // entries are listed.
                        val campoAdequacoesNecessarias = findViewById<TextView>(R.id.tvAcessibilidadesOferecidas)
                        campoAdequacoesNecessarias.text = campoAdequacoesNecessarias.text.toString() + strAdequacoesNecessarias + "\n"
                    }

                    val campoAdequacoesNecessarias = findViewById<TextView>(R.id.tvAcessibilidadesOferecidas)
                    findViewById<TextView>(R.id.tvAcessibilidadesOferecidas).text = campoAdequacoesNecessarias.text.trimEnd()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    companion object {
        /**
         * A single key carries either the uid string or the EmpresasAcessiveis object; onCreate
         * tries both.
         */
        val VISAO_PUBLICA_EMPRESA_EXTRA = "VISAO_PUBLICA_EMPRESA_EXTRA"
    }
}
