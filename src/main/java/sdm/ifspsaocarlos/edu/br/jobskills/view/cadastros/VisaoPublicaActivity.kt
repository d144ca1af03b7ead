/*
 * Shows a read-only profile of one user, built from six Firebase Realtime Database nodes keyed by
 * that user's uid. onCreate sets up the shared preferencesHelper and mDatabase, then picks the
 * uid: either the one passed in the intent or the one stored in preferences. It hands that uid to
 * carregarDados, whose single-shot listeners each fill one TextView when their data arrives.
 * onStart runs after onCreate on every return to the foreground and re-applies the stored
 * accessibility settings.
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
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco
import sdm.ifspsaocarlos.edu.br.jobskills.model.ExperienciaProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.InformacaoAcademica
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario

class VisaoPublicaActivity : AppCompatActivity(), IAcessibilidade {

    companion object {
        /**
         * Intent extra key holding the uid of the profile to show; when it is absent or empty, the
         * logged-in user's own profile is shown instead.
         */
        val VISAO_PUBLICA_EXTRA = "VISAO_PUBLICA_EXTRA"
    }

    /**
     * Assigned in onCreate, which the lifecycle always runs before onStart, so the !! uses in
     * onStart and onCreate see a non-null helper.
     */
    var preferencesHelper: PreferencesHelper? = null
    override var adaptacoes: AdaptacoesApp? = null
    private var mDatabase: FirebaseDatabase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_visao_publica)
        title = getString(R.string.visao_publica)

        preferencesHelper = PreferencesHelper(this)
        mDatabase = FirebaseDatabase.getInstance()

        // Sem uid no intent, mostra os dados do próprio usuário
        val visaoUid = intent.getStringExtra(VISAO_PUBLICA_EXTRA)
        // isNullOrEmpty covers both a missing extra (getStringExtra returns null) and an empty
        // string.
        if (!visaoUid.isNullOrEmpty()) {
            carregarDados(visaoUid)
        } else {
            carregarDados(preferencesHelper!!.firebaseUID)
        }
    }

    /**
     * Reading configuracoesAcessibilidade here rather than in onCreate means settings changed on
     * another screen take effect when the user comes back.
     */
    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    /**
     * Starts six independent reads under Users, Enderecos, InformacoesAcademicas,
     * ExperienciaProfissional, HabilidadeProfissional and AdequacoesNecessarias, each child keyed
     * by uid. addListenerForSingleValueEvent delivers one snapshot and then detaches. The
     * callbacks run on the main thread in whatever order the responses arrive, so the order of the
     * blocks below does not decide which section fills first.
     */
    fun carregarDados(uid: String) {
        // Dados pessoais
        val uidUsuario = mDatabase!!.reference.child("Users").child(uid)
        uidUsuario.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The Users node for the uid is expected to exist; an absent node yields null,
                // which the !! does not accept.
                val usuario = dataSnapshot.getValue(Usuario::class.java)!!
                // trimIndent removes the smallest common indentation and a blank first or last
                // line from the model's text before display.
                val textoDados = usuario.toString().trimIndent()
                this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvDadosPessoais).text =
                    textoDados
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })

        // Endereço
        val uidEndereco = mDatabase!!.reference.child("Enderecos").child(uid)
        uidEndereco.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val endereco = dataSnapshot.getValue(Endereco::class.java)
                val textoEndereco = endereco.toString().trimIndent()
                // Kotlin's toString on a null reference returns the text "null", so when no
                // address is stored, the TextView keeps its layout content instead of showing that
                // word.
                if (textoEndereco != "null") {
                    this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvEndereco).text =
                        textoEndereco
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })

        // Informações acadêmicas
        val uidInfoAcademica = mDatabase!!.reference.child("InformacoesAcademicas").child(uid)
        uidInfoAcademica.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // When the node does not exist, nothing is written and the TextView keeps its
                // initial text.
                if (dataSnapshot.exists()) {
                    // Each child record is appended with a trailing newline to whatever the view
                    // already holds. For example, two records A and B on an empty view give
                    // "A\nB\n".
                    for (info in dataSnapshot.children) {
                        val mInformacaoAcademica = info.getValue(InformacaoAcademica::class.java)
                        val textoInfoAcademicas = mInformacaoAcademica.toString()
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvInformacoesAcademicas).text =
                            this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvInformacoesAcademicas).text.toString() + textoInfoAcademicas + "\n"
                    }
                    // Trimming the end drops the last trailing newline, so "A\nB\n" becomes
                    // "A\nB".
                    val textoInfoAcademicas =
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvInformacoesAcademicas).text
                    this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvInformacoesAcademicas).text =
                        textoInfoAcademicas.trimEnd()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })

        // Experiencia profissional
        val uidExperienciaProfissional =
            mDatabase!!.reference.child("ExperienciaProfissional").child(uid)
        // Same pattern as the academic block: append each record plus a newline, then trim the
        // end.
        uidExperienciaProfissional.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (exp in dataSnapshot.children) {
                        val mExperiencia = exp.getValue(ExperienciaProfissional::class.java)
                        val textoExperiencia = mExperiencia.toString()
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHistoricoProfissional).text =
                            this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHistoricoProfissional).text.toString() + textoExperiencia + "\n"
                    }
                    val textoExperciencia =
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHistoricoProfissional).text.toString()
                    this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHistoricoProfissional).text =
                        textoExperciencia.trimEnd()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })

        // Habilidades profissionais
        val uidHabilidades = mDatabase!!.reference.child("HabilidadeProfissional").child(uid)
        // Skills are listed one per record, in the order the snapshot returns its children.
        uidHabilidades.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (habilidade in dataSnapshot.children) {
                        val mHabilidade = habilidade.getValue(HabilidadeProfissional::class.java)
                        val textoHabilidade = mHabilidade.toString()
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHabilidadesProfissionais).text =
                            this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHabilidadesProfissionais).text.toString() + textoHabilidade + "\n"
                    }
                    val textoHabilidades =
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHabilidadesProfissionais).text.toString()
                    this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvHabilidadesProfissionais).text =
                        textoHabilidades.trimEnd()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })

        // Adequações necessárias
        val uidAdequacoes = mDatabase!!.reference.child("AdequacoesNecessarias").child(uid)
        // Required adaptations follow the same append-then-trim steps. If the listener fired
        // twice, the text would be appended again, but a single-value listener fires once per call
        // to carregarDados.
        uidAdequacoes.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (adequacao in dataSnapshot.children) {
                        val mAdequacao = adequacao.getValue(AdequacaoNecessaria::class.java)
                        val textoAdequacao = mAdequacao.toString()
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvAdequacoesNecessarias).text =
                            this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvAdequacoesNecessarias).text.toString() + textoAdequacao + "\n"
                    }
                    val textoAdequacoes =
                        this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvAdequacoesNecessarias).text
                    this@VisaoPublicaActivity.findViewById<TextView>(R.id.tvAdequacoesNecessarias).text =
                        textoAdequacoes.trimEnd()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Implementar
            }
        })
    }
}
