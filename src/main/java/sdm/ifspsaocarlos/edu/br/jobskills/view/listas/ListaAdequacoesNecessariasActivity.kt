/*
 * Shows the AdequacaoNecessaria records stored in Firebase under
 * "AdequacoesNecessarias/<firebaseUID>" as a tappable list. Tapping a row or using the add button
 * opens AdequacoesNecessariasActivity. tipoTela comes from an intent extra, picks the title and is
 * passed on to the next screen. On every onStart the records are read once and fill two lists that
 * must stay aligned. listaAdequacaoNecessaria holds the objects and menuList holds the labels the
 * adapter draws, so row i on screen is element i of listaAdequacaoNecessaria.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.AdequacoesNecessariasActivity

class ListaAdequacoesNecessariasActivity : AppCompatActivity(), IAcessibilidade {

    var arrayAdapter: MenuListAdapter? = null
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    /**
     * Indexed in step with menuList, and the click handler relies on that alignment.
     */
    var listaAdequacaoNecessaria: ArrayList<AdequacaoNecessaria>? = ArrayList()
    /**
     * The adapter receives this same list instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    var menuList: ArrayList<String>? = ArrayList()
    var preferencesHelper: PreferencesHelper? = null
    /**
     * Stays empty unless the caller sends the extra, which means the default title and no
     * forwarding.
     */
    private var tipoTela = ""
    private var uid = ""
    private var mProgressBar: ProgressDialog? = null
    private var mDatabaseReference: DatabaseReference? = null
    override var adaptacoes: AdaptacoesApp? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate, and it needs menuList to be non-null already.
        this.arrayAdapter = MenuListAdapter(this, this.menuList!!, this.applicationContext)
        this.preferencesHelper = PreferencesHelper(this)
        this.mDatabaseReference = FirebaseDatabase.getInstance()!!.reference!!.child("AdequacoesNecessarias")
        super.onCreate(savedInstanceState)

        renderizarTema(this)
        setContentView(R.layout.activity_lista_adequacoes_necessarias)
        mProgressBar = ProgressDialog(this)
        if (intent.extras != null) {
            if (intent.extras!!.containsKey(ADEQUACOES_NECESSARIAS_EMPRESA)) {
                // The comparison below expects the caller to pass the constant
                // ADEQUACOES_NECESSARIAS_EMPRESA itself as the extra's value.
                tipoTela = intent.getStringExtra(ADEQUACOES_NECESSARIAS_EMPRESA)!!
            }
        }
        if (tipoTela == ADEQUACOES_NECESSARIAS_EMPRESA) {
            title = this.getString(R.string.acessibilidades_oferecidas)
        } else {
            title = this.getString(R.string.title_lista_adequacoes_necessarias)
        }
        (findViewById(R.id.listView_AdequacoesNecessarias) as ListView).setAdapter(this.arrayAdapter)
        (findViewById(R.id.listView_AdequacoesNecessarias) as ListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                val intent = Intent(this@ListaAdequacoesNecessariasActivity.applicationContext, AdequacoesNecessariasActivity::class.java)
                // Position i is valid here only because the adapter rows and this list were filled
                // in the same order.
                intent.putExtra(AdequacoesNecessariasActivity.ADEQUACOES_NECESSARIAS_EXTRA, listaAdequacaoNecessaria!![i])
                if (this@ListaAdequacoesNecessariasActivity.tipoTela == ADEQUACOES_NECESSARIAS_EMPRESA) {
                    intent.putExtra(ADEQUACOES_NECESSARIAS_EMPRESA, this@ListaAdequacoesNecessariasActivity.tipoTela)
                }
                this@ListaAdequacoesNecessariasActivity.startActivity(intent)
            }
        }
    }

    public override fun onStart() {
        super.onStart()

        this.adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        // Reloading on each start refreshes the list after returning from the add or edit screen.
        getListaAdequacoesNecessarias()
    }

    private fun getListaAdequacoesNecessarias() {

        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // This is a one-time read, so changes made while the screen is open appear only on the
        // next onStart.
        mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // New lists on every load keep a reload from duplicating entries.
                this@ListaAdequacoesNecessariasActivity.currentMenu = ArrayList()
                this@ListaAdequacoesNecessariasActivity.listaAdequacaoNecessaria = ArrayList()
                if (dataSnapshot.exists()) {
                    for (snap in dataSnapshot.children) {
                        val adequacaoNecessaria = snap.getValue(AdequacaoNecessaria::class.java)
                        // A child that cannot be mapped is skipped for both lists together, which
                        // keeps them aligned.
                        if (adequacaoNecessaria != null) {
                            //Pra exibir no menu
                            this@ListaAdequacoesNecessariasActivity.currentMenu!!.add(AppFlow.MenuItem("[" + adequacaoNecessaria.categoria + "] " + adequacaoNecessaria.adaptacao))
                            // The id comes from the child's key, not from a stored field, so the
                            // next screen can find the record.
                            adequacaoNecessaria.id = snap.key.toString()
                            this@ListaAdequacoesNecessariasActivity.listaAdequacaoNecessaria!!.add(adequacaoNecessaria)
                        }
                    }
                }
                // Cleared and refilled in place so the adapter, which holds this instance, sees
                // the new labels.
                this@ListaAdequacoesNecessariasActivity.menuList?.clear()
                this@ListaAdequacoesNecessariasActivity.menuList?.addAll(AppFlow.Menu.menuList(this@ListaAdequacoesNecessariasActivity.currentMenu!!))
                this@ListaAdequacoesNecessariasActivity.arrayAdapter?.notifyDataSetChanged()
                // Redrawn after the rows change so the new rows get the accessibility settings
                // too.
                this@ListaAdequacoesNecessariasActivity.renderizarTela(this@ListaAdequacoesNecessariasActivity)
                mProgressBar!!.hide()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On failure only the dialog is hidden, and the previous list contents stay on
                // screen.
                mProgressBar!!.hide()
            }
        })


    }

    fun adicionarAdequacoesNecessarias(view: View) {
        val intent = Intent(this.applicationContext, AdequacoesNecessariasActivity::class.java)
        // Passes the mode on so the creation screen knows it was opened in the company context.
        if (tipoTela == ADEQUACOES_NECESSARIAS_EMPRESA) {
            intent.putExtra(ADEQUACOES_NECESSARIAS_EMPRESA, tipoTela)
        }
        startActivity(intent)
    }

    companion object {
        val LISTA_ADEQUACOES_NECESSARIAS_EXTRA = "LISTA_ADEQUACOES_NECESSARIAS_EXTRA"
        val ADEQUACOES_NECESSARIAS_EMPRESA = "ADEQUACOES_NECESSARIAS_EMPRESA"
    }
}
