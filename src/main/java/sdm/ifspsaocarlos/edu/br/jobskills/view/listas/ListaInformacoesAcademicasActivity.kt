/*
 * Screen that lists the signed-in user's academic records from Firebase and opens the edit screen
 * for a tapped entry. onCreate binds an adapter to menuList, sets up the database reference and
 * the item click handler. Each onStart reloads accessibility settings and calls
 * carregarListaInformacoesAcademicas. That method reads the user's node once, then rebuilds
 * menuList and listaInformacoesAcademicas together so a list position points to the same record in
 * both.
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

import kotlinx.android.synthetic.main.activity_lista_informacoes_academicas.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.InformacaoAcademica
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.InformacoesAcademicasActivity

class ListaInformacoesAcademicasActivity : AppCompatActivity(), IAcessibilidade {
    private var mDatabaseReference: DatabaseReference? = null
    private var mProgressBar: ProgressDialog? = null
    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    var arrayAdapter: MenuListAdapter? = null

    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    var menuList: ArrayList<String>? = ArrayList()
    var listaInformacoesAcademicas: ArrayList<InformacaoAcademica>? = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter holds this menuList instance, so later loads clear and refill the same list
        // in place rather than assigning a new one.
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_lista_informacoes_academicas)
        title = getString(R.string.title_lista_informacoes_academicas)
        listView_InformacoesAcademicas.adapter = arrayAdapter

        listView_InformacoesAcademicas.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val intent = Intent(applicationContext, InformacoesAcademicasActivity::class.java)
                // position indexes listaInformacoesAcademicas, which is filled in the same order
                // as the menu entries built in onDataChange.
                intent.putExtra(InformacoesAcademicasActivity.INFORMACOES_ACADEMICAS_EXTRA, listaInformacoesAcademicas!![position])
                startActivity(intent)
            }
        }
        preferencesHelper = PreferencesHelper(this)
        mProgressBar = ProgressDialog(this)


        val firebaseDatabase = FirebaseDatabase.getInstance()!!
        mDatabaseReference = firebaseDatabase.reference!!.child("InformacoesAcademicas")
    }

    override fun onStart() {
        super.onStart()
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        // Loading here rather than in onCreate means the list is read again each time the screen
        // comes back, for example after returning from InformacoesAcademicasActivity.
        carregarListaInformacoesAcademicas()
    }

    override fun onDestroy() {
        mProgressBar!!.dismiss()
        super.onDestroy()
    }

    fun adicionarInformacaoAcademica(view: View){
        val intent = Intent(applicationContext, InformacoesAcademicasActivity::class.java)
        startActivity(intent)
    }

    // Loads the current user's academic records from Firebase and refreshes the list
    private fun carregarListaInformacoesAcademicas() {
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // A single-value read under the user's firebaseUID child, so later database changes show
        // only after the next onStart.
        mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                currentMenu = ArrayList()
                // Both lists are replaced on each load so that repeated loads do not add duplicate
                // entries.
                listaInformacoesAcademicas = ArrayList()

                // If the user's node does not exist, both lists stay empty and the view is
                // cleared.
                if (dataSnapshot.exists()) {
                    for (retirarDados in dataSnapshot.children){
                        var informacaoAcademica = retirarDados.getValue(InformacaoAcademica::class.java)
                        // Children whose getValue returns null are skipped and get neither a menu
                        // entry nor a list slot.
                        informacaoAcademica?.let {
                            // For example, grauDeFormacao "Mestrado" and nomeDoCurso "Física" give
                            // the label "[Mestrado] Física".
                            currentMenu!!.add(AppFlow.MenuItem(
                                    "[${it.grauDeFormacao}] ${it.nomeDoCurso}"
                            ))
                            // The snapshot key is copied into id so the record passed to the edit
                            // screen carries its database key.
                            it.id = retirarDados.key.toString()
                            listaInformacoesAcademicas!!.add(it)
                        }
                    }
                }
                menuList?.clear()
                menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))

                arrayAdapter?.notifyDataSetChanged()

                // hide keeps the dialog for the next load; it is only dismissed in onDestroy.
                mProgressBar!!.hide()
                this@ListaInformacoesAcademicasActivity.renderizarTela(this@ListaInformacoesAcademicasActivity)
            }

            override fun onCancelled(error: DatabaseError) {
                // On a cancelled read only the dialog is hidden, and the list keeps its earlier
                // contents.
                mProgressBar!!.hide()
            }
        })
    }
}
