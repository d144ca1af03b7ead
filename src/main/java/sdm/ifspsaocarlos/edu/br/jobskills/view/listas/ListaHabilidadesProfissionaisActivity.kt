/*
 * Lists one user's professional skills read from the Firebase Realtime Database under
 * "HabilidadeProfissional/<uid>", and opens HabilidadesProfissionaisActivity either to edit a
 * tapped skill or to add a new one. onCreate builds the adapter, picks whose uid to read and wires
 * the list clicks. onStart then reloads the accessibility settings and fetches the data each time
 * the screen becomes visible. Each fetch rebuilds listaHabilidadesProfissionais and the displayed
 * menuList together from the same children, so row i on screen matches element i of
 * listaHabilidadesProfissionais.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_lista_habilidades_profissionais.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.HabilidadesProfissionaisActivity

class ListaHabilidadesProfissionaisActivity : AppCompatActivity(), IAcessibilidade {

    private var mProgressBar: ProgressDialog? = null
    private var mDatabaseReference: DatabaseReference? = null
    private var uid: String = ""

    /**
     * Replaced by a new list on every load; the click handler indexes it by row position, so it
     * must stay aligned with menuList.
     */
    var listaHabilidadesProfissionais :ArrayList<HabilidadeProfissional>? = ArrayList()
    /**
     * The adapter keeps this same instance, so loads clear and refill it in place instead of
     * assigning a new list.
     */
    var menuList : ArrayList<String>? = ArrayList()
    var arrayAdapter : MenuListAdapter? = null
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper : PreferencesHelper? = null
    var currentMenu : ArrayList<AppFlow.MenuItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Created before setContentView so it is ready when the list view is wired below; it
        // shares the menuList reference.
        arrayAdapter = MenuListAdapter(this, menuList!! , applicationContext)

        preferencesHelper = PreferencesHelper(this)

        mDatabaseReference = FirebaseDatabase.getInstance().reference.child("HabilidadeProfissional")

        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_lista_habilidades_profissionais)

        // Defaults to the logged-in user's Firebase UID; a non-blank extra replaces it, so another
        // screen can show a different user's skills. A null or blank extra keeps the default.
        uid = preferencesHelper!!.firebaseUID
        val uidExtra = intent.getStringExtra(LISTA_HABILIDADES_PROFISSIONAIS_EXTRA)
        if (!uidExtra.isNullOrBlank()) {
            uid = uidExtra!!
        }

        title = getString(R.string.title_lista_habilidades_profissionais)

        mProgressBar = ProgressDialog(this)

        listView_HabilidadesProfissionais.adapter = arrayAdapter
        // Sends the tapped skill and the owner's uid, so the editor knows which record and which
        // user it is working on.
        listView_HabilidadesProfissionais.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                val intent =
                    Intent(applicationContext, HabilidadesProfissionaisActivity::class.java)
                intent.putExtra(
                    HabilidadesProfissionaisActivity.HABILIDADES_PROFISSIONAIS_EXTRA,
                    listaHabilidadesProfissionais!![i]
                )
                intent.putExtra(
                    HabilidadesProfissionaisActivity.HABILIDADES_PROFISSIONAIS_EXTRA_ID,
                    uid
                )
                startActivity(intent)
            }
    }

    /**
     * Because this runs on every return to the screen, changes made in the editor show up when the
     * user comes back.
     */
    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        carregarListaHabilidades()
    }

    /**
     * Passes only the owner's uid and no skill, which opens the editor for a new entry.
     */
    fun adicionarHabilidadeProfissional(view: View) {
        val intent = Intent(applicationContext, HabilidadesProfissionaisActivity::class.java)
        intent.putExtra(HabilidadesProfissionaisActivity.HABILIDADES_PROFISSIONAIS_EXTRA_ID, uid)
        startActivity(intent)
    }

    private fun carregarListaHabilidades() {
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // Reads the node once instead of listening for changes, so the list refreshes only when
        // this method runs again.
        mDatabaseReference!!.child(uid).addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Fresh lists on each load keep repeated onStart calls from adding duplicate rows.
                currentMenu = ArrayList()
                listaHabilidadesProfissionais = ArrayList()

                if (dataSnapshot.exists()) {

                    for (dados in dataSnapshot.children) {
                        val habilidadeProfissional =
                            dados.getValue(HabilidadeProfissional::class.java)
                        // Children that cannot be mapped are skipped in both lists, which keeps
                        // their indices aligned.
                        if (habilidadeProfissional != null) {
                            currentMenu!!.add(
                                AppFlow.MenuItem(habilidadeProfissional.habilidade)
                            )
                            // The record's id is taken from its database key, so the editor can
                            // write back to the same child.
                            habilidadeProfissional.id = dados.key.toString()
                            listaHabilidadesProfissionais!!.add(habilidadeProfissional)
                        }
                    }
                }

                // If the node does not exist, currentMenu is empty and the list is shown empty.
                menuList?.clear()
                menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
                arrayAdapter?.notifyDataSetChanged()
                renderizarTela(this@ListaHabilidadesProfissionaisActivity)
                mProgressBar!!.hide()
            }

            // On failure only the dialog is hidden; the lists keep whatever the previous load
            // left.
            override fun onCancelled(error: DatabaseError) {
                mProgressBar!!.hide()
            }
        })
    }

    companion object {
        val LISTA_HABILIDADES_PROFISSIONAIS_EXTRA = "LISTA_HABILIDADES_PROFISSIONAIS_EXTRA"
    }
}
