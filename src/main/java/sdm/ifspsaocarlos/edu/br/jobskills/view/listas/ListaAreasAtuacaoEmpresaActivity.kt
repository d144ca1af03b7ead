/*
 * Shows the areas of activity stored in Firebase Realtime Database under
 * AreasAtuacao/<firebaseUID> as a tappable list. onCreate sets up the adapter, the click handler,
 * the progress dialog and the database reference. onStart then loads the accessibility settings
 * and runs a one-time read, so the list is rebuilt each time the screen becomes visible again. The
 * adapter keeps the menuList it was given, and listaAreasAtuacao holds the matching AreaAtuacao
 * objects used when a row is tapped.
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
import kotlinx.android.synthetic.main.activity_lista_areas_atuacao_empresa.*
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.AreaAtuacao
import sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros.AreaAtuacaoActivity

class ListaAreasAtuacaoEmpresaActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    var arrayAdapter: MenuListAdapter? = null

    /**
     * Runs parallel to the adapter rows: index n holds the object behind row n, because both are
     * appended in the same loop in onDataChange.
     */
    var listaAreasAtuacao: ArrayList<AreaAtuacao>? = ArrayList()
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    /**
     * The adapter holds on to this instance from onCreate on, so the code only clears and refills
     * it and never replaces it; a new list would leave the adapter showing the old one.
     */
    var menuList: ArrayList<String> ? = ArrayList()

    private var mDatabaseReference: DatabaseReference? = null
    private var mProgressBar: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        arrayAdapter = MenuListAdapter(this, menuList!!, applicationContext)

        super.onCreate(savedInstanceState)

        renderizarTema(this)

        setContentView(R.layout.activity_lista_areas_atuacao_empresa)
        setTitle(getString(R.string.title_lista_areas_atuacao))

        listView_AreasAtuacao.adapter = arrayAdapter

        listView_AreasAtuacao.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val i = Intent(this@ListaAreasAtuacaoEmpresaActivity.applicationContext, AreaAtuacaoActivity::class.java)
                // position indexes listaAreasAtuacao directly, so tapping row 2 sends the third
                // loaded AreaAtuacao to the form.
                i.putExtra(AreaAtuacaoActivity.AREA_ATUACAO_EXTRA, listaAreasAtuacao!![position])
                startActivity(i)
            }
        }

        // Inicializa o helper de preferencias (shared preferences)
        preferencesHelper = PreferencesHelper(this)

        mProgressBar = ProgressDialog(this)

        // Inicializa a referência para o Firebase
        val firebaseDatabase = FirebaseDatabase.getInstance()!!
        mDatabaseReference = firebaseDatabase.reference!!.child("AreasAtuacao") // O filho é o local principal onde vamos buscar e armazenar os dados

    }

    override fun onStart() {
        super.onStart()

        // Recebe a configuração inicial do usuário
        this.adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        this.carregarAreasAtuacao()
    }

    private fun carregarAreasAtuacao() {
        mProgressBar!!.setMessage("Carregando...")
        mProgressBar!!.show()
        // A single-value listener reads the node only once, so changes made elsewhere show up only
        // on the next onStart.
        mDatabaseReference!!.child(preferencesHelper!!.firebaseUID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // O dataSnapshot é um objeto que vai conter um objeto do repositório
                currentMenu = ArrayList<AppFlow.MenuItem>()
                // New lists on every load, so a second onStart does not add copies of the items
                // from the first load.
                listaAreasAtuacao = ArrayList<AreaAtuacao>()

                // If the user has no node yet, the loop is skipped and the menu below is cleared
                // to an empty list.
                if (dataSnapshot.exists()) {
                    for (postSnapshot in dataSnapshot.children) {
                        // Atribui o objeto no Java para facilitar o acesso e manuseio.
                        val areasAtuacao = postSnapshot.getValue(AreaAtuacao::class.java)

                        areasAtuacao?.let {
                            currentMenu!!.add(AppFlow.MenuItem(areasAtuacao.area))
                            // The id comes from the child's database key and is set after the
                            // object is read from the snapshot.
                            areasAtuacao.id = postSnapshot.key.toString()
                            listaAreasAtuacao!!.add(areasAtuacao)
                        }
                    }

                }
                menuList?.clear()
                menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
                arrayAdapter?.notifyDataSetChanged()

                renderizarTela(this@ListaAreasAtuacaoEmpresaActivity)

                mProgressBar!!.hide()
            }

            // When the read fails or is denied, only the dialog closes, and rows from any earlier
            // load stay on screen.
            override fun onCancelled(firebaseError: DatabaseError) {
                mProgressBar!!.hide()
            }
        })
    }

    /**
     * Unlike a row tap, this opens the form with no extra, so no existing area is passed to it.
     */
    fun adicionarAreaAtuacao(view: View) {
        var i = Intent(applicationContext, AreaAtuacaoActivity::class.java)
        startActivity(i)
    }
}
