/*
 * Shows the signed-in user's professional experience records as a tappable list, read from the
 * Firebase "ExperienciaProfissional" node under the user's uid. onCreate binds the adapter to
 * menuList and builds the database reference, so it must run before onStart. onStart reloads
 * accessibility settings and queries again on every visit, so the list reflects records changed in
 * the editor screen. Each load fills listaExperiencia and currentMenu in the same order, and a tap
 * uses the row position as an index into listaExperiencia.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_lista_historico_profissional.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.ExperienciaProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.HistoricoProfissionalActivity

class ListaHistoricoProfissionalActivity : AppCompatActivity(),IAcessibilidade {

    private var mDatabaseReference: DatabaseReference? = null
    var listaExperiencia: ArrayList<ExperienciaProfissional>? = arrayListOf()
    private var uid: String = ""
    var preferencesHelper: PreferencesHelper? = null
    var menuList: ArrayList<String>? = ArrayList<String>()
    var arrayAdapter: MenuListAdapter? = null
    private var mProgressBar: ProgressDialog? = null
    override var adaptacoes: AdaptacoesApp? = null
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter keeps this menuList instance, so later loads must clear and refill it in
        // place rather than assign a new list.
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)
        super.onCreate(savedInstanceState)
        this.renderizarTema(this)
        setContentView(R.layout.activity_lista_historico_profissional)
        title = getString(R.string.title_lista_historico_profissional)
        preferencesHelper = PreferencesHelper(this)
        // Read once per creation; every query uses this value as the child key.
        uid = preferencesHelper!!.firebaseUID

        listView_HistoricoProfissional.adapter = arrayAdapter

        listView_HistoricoProfissional.setOnItemClickListener { parent, view, position, id ->
            val intencao = Intent(applicationContext, HistoricoProfissionalActivity::class.java)
            // Rows exist only after a load fills menuList, so position refers to an entry of the
            // latest listaExperiencia.
            intencao.putExtra(HistoricoProfissionalActivity.EXPERIENCIA_PROFISSIONAL_EXTRA, listaExperiencia!![position])
            startActivity(intencao)
        }

        mProgressBar = ProgressDialog(this)
        mDatabaseReference = FirebaseDatabase.getInstance()!!.reference!!.child("ExperienciaProfissional")
    }

    override fun onStart() {
        super.onStart()
        // Re-read on each start so settings changed elsewhere apply when the user returns.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        getListaHistoricoProfissional()
    }

    override fun onDestroy() {
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    fun adicionarHistoricoProfissional(view: View){
        // Sent with no extra, so the editor opens without an existing record.
        val intencao = Intent(applicationContext, HistoricoProfissionalActivity::class.java)
        startActivity(intencao)
    }

    private fun getListaHistoricoProfissional(){

        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()

        // Reads once with no live updates; freshness comes from repeating the call in onStart.
        mDatabaseReference!!.child(uid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                currentMenu = ArrayList<AppFlow.MenuItem>()
                // New lists on each load stop repeated starts from adding the same entries twice.
                listaExperiencia = ArrayList<ExperienciaProfissional>()
                if (dataSnapshot.exists()){
                    for (item in dataSnapshot.children){
                        val experiencia = item.getValue(ExperienciaProfissional::class.java)
                        // Children that fail to map are skipped in both lists, which keeps their
                        // indexes aligned.
                        if (experiencia != null) {
                            // For example, type "A", company "B" and role "C" give the label "[A]
                            // B - C".
                            currentMenu!!.add(AppFlow.MenuItem("[" + experiencia.tipoExperiencia + "] " + experiencia.empresa + " - " + experiencia.cargo))
                            // The child key goes with the entry to the editor when the entry is
                            // tapped.
                            experiencia.id = item.key.toString()
                            listaExperiencia!!.add(experiencia)
                        }
                    }
                }
                menuList?.clear()
                menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
                arrayAdapter?.notifyDataSetChanged()
                // Hidden, not dismissed, so the next onStart can show the same dialog again.
                mProgressBar!!.hide()

                renderizarTela(this@ListaHistoricoProfissionalActivity)
            }
            override fun onCancelled(error: DatabaseError) {
                // The previous list stays on screen when the read is cancelled.
                mProgressBar!!.hide()
            }
        })
    }
}
