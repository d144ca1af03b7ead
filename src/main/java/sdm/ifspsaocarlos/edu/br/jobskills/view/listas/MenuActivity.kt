/*
 * Shows a list menu that either displays a submenu passed in through the launching intent or, when
 * none was passed, reads the signed-in user's record under the Firebase "Users" node and picks a
 * main menu by its "tipoConta" value. menuList holds the display strings bound to the adapter, and
 * currentMenu holds the matching items in the same order, so a tapped row's position indexes
 * currentMenu directly. A tap opens a nested MenuActivity with the submenu, starts an activity
 * class with an optional extra, logs out, or finishes. onCreate must create preferencesHelper and
 * the adapter before onStart calls carregarMenu. A user whose profile is not saved is asked for an
 * account type, which is written to Firebase before the menu is reloaded.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener


import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.adapters.MenuListAdapter
import sdm.ifspsaocarlos.edu.br.jobskills.controller.AppFlow
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.view.LoginActivity

class MenuActivity : AppCompatActivity(), IAcessibilidade, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called, never reassigned.
     */
    var menuList: ArrayList<String>? = ArrayList()
    var arrayAdapter: MenuListAdapter? = null
    /**
     * Stays null when the intent carries no CURRENT_MENU_EXTRA, which sends carregarMenu down the
     * Firebase branch.
     */
    var currentMenu: ArrayList<AppFlow.MenuItem>? = null
    var preferencesHelper: PreferencesHelper? = null
    /**
     * Refreshed in every onStart and dereferenced with !! in selecionarTipoPerfil, which can only
     * run after onStart has set it.
     */
    override var adaptacoes: AdaptacoesApp? = null

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        renderizarTema(this)

        setContentView(R.layout.activity_menu)

        title = getString(R.string.title_menu_principal)

        preferencesHelper = PreferencesHelper(this)
        // The cast is unchecked. A missing extra yields null here rather than failing.
        currentMenu = intent.getSerializableExtra(CURRENT_MENU_EXTRA) as ArrayList<AppFlow.MenuItem>?

        arrayAdapter = MenuListAdapter(this, menuList!!, this.applicationContext)

        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = arrayAdapter

        // The position is used on currentMenu, which relies on menuList having been built from
        // currentMenu in the same order.
        listView.setOnItemClickListener { _, _, position, _ ->

            val item = currentMenu!![position]

            // A submenu takes priority over an intent. Only items with neither fall through to the
            // name checks below.
            if (AppFlow.Menu.hasNextMenu(item, position)) {
                //Enviar para ActivityMenu
                val menu = AppFlow.Menu.nextMenu(item, position)

                val nextMenu = Intent(applicationContext, MenuActivity::class.java)
                // The new instance reads this back in onCreate, so a submenu never triggers a
                // Firebase read.
                nextMenu.putExtra(CURRENT_MENU_EXTRA, menu)
                startActivity(nextMenu)
            } else if (AppFlow.Menu.hasNextIntent(item, position)) {
                //Abrir com Intent
                val cls = AppFlow.Menu.nextIntent(item, position)

                // When no class comes back, the tap does nothing.
                if (cls != null) {
                    val nextActivity = Intent(applicationContext, cls)
                    val extra = item.extra
                    //TODO: Melhorar essa parte do EXTRA para aceitar qualquer tipo de objeto
                    if (extra != null) {
                        // Only String and Boolean values are forwarded. An extra of any other type
                        // is dropped, and the activity still starts.
                        if (extra.second is String) {
                            nextActivity.putExtra(extra.first, extra.second as String)
                        } else if (extra.second is Boolean) {
                            nextActivity.putExtra(extra.first, extra.second as Boolean)
                        }
                    }
                    startActivity(nextActivity)
                }
            } else {
                //Realizar Logout
                if (item.displayName.equals("Sair do Perfil")) {
                    logout()
                } else if (item.displayName.equals("Encerrar")) {
                    finish()
                } else {
                    mostrarMensagem("Atenção", "Adicionar Intent ou submenu", this)
                }
            }
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the back stack, this screen included, so back cannot return
     * here. Sign-out and clearing the stored UID follow the launch.
     */
    fun logout() {
        val nextMenu = Intent(applicationContext, LoginActivity::class.java)
        nextMenu.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(nextMenu)
        val mAuth = FirebaseAuth.getInstance()
        mAuth.signOut()
        preferencesHelper!!.firebaseUID = ""
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on each start, so accessibility settings changed on another screen apply when
        // the user returns.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        carregarMenu()
        renderizarTela(this)
    }

    /**
     * With true and a currentMenu present, the list is built at once. Passing false always goes to
     * Firebase, even if currentMenu is set, and treats the profile as saved.
     */
    fun carregarMenu(verificarPerfilSalvo: Boolean = true) {

        if (currentMenu != null && verificarPerfilSalvo) {
            menuList?.clear()
            menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
            arrayAdapter!!.notifyDataSetChanged()
        } else {
            //Banco de dados Firebase
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val databaseReference = firebaseDatabase.reference
            val userTableReference = databaseReference.child("Users")
            // A fresh empty list, so the callback's addAll never stacks onto items from an earlier
            // load.
            currentMenu = ArrayList()

            // A one-time read. Later changes to the user node do not refresh the menu.
            userTableReference.child(preferencesHelper!!.firebaseUID).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    //Se enviar para verificar perfil então verificar
                    //Caso contrário só mudar o menu
                    val perfilSalvo = if (verificarPerfilSalvo) {
                        // A missing "perfilSalvo" counts as an unsaved profile.
                        if (dataSnapshot.child("perfilSalvo").value != null) {
                            dataSnapshot.child("perfilSalvo").value as Boolean
                        } else {
                            false
                        }
                    } else {
                        // Only the dialog's save path passes false, having just written tipoConta.
                        true
                    }

                    if (!perfilSalvo) {
                        // currentMenu stays empty, so the list below is cleared until a type is
                        // chosen.
                        selecionarTipoPerfil()
                    } else {
                        // An unknown or absent value ("null" from toString) matches no branch and
                        // leaves the menu empty.
                        if (dataSnapshot.child("tipoConta").value.toString() == "Profissional") {
                            currentMenu!!.addAll(AppFlow.Menu.getMenuPrincipal())
                        } else if (dataSnapshot.child("tipoConta").value.toString() == "Empresa") {
                            currentMenu!!.addAll(AppFlow.Menu.getMenuPrincipalEmpresa())
                        } else if (dataSnapshot.child("tipoConta").value.toString() == "Instituição de Ensino") {
                            currentMenu!!.addAll(AppFlow.Menu.getMenuPrincipalIntituicao())
                        } else if (dataSnapshot.child("tipoConta").value.toString() == "Admin") {
                            currentMenu!!.addAll(AppFlow.Menu.getMenuPrincipalAdmin())
                        }
                    }

                    menuList?.clear()
                    menuList?.addAll(AppFlow.Menu.menuList(currentMenu!!))
                    arrayAdapter!!.notifyDataSetChanged()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // The menu keeps its current, possibly empty, contents.
                    mostrarMensagem("Atenção", "Não foi possível carregar o perfil.", this@MenuActivity)
                }
            })
        }
    }

    private fun selecionarTipoPerfil() {
        val perfil = AlertDialog.Builder(this@MenuActivity, Configuracoes.getDialogTheme(adaptacoes!!))
        val inflater = layoutInflater

        perfil.setTitle("Tipo do Perfil")
        val dialogLayout = inflater.inflate(R.layout.alert_dialog_with_spinner, null)
        val spinner = dialogLayout.findViewById<Spinner>(R.id.spinner_Dialog)

        // The choices come from the listaTipoPerfil resource array.
        val adapter = ArrayAdapter.createFromResource(this, R.array.listaTipoPerfil, android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        perfil.setView(dialogLayout)

        perfil.setPositiveButton("Salvar") { _, _ ->
            if (spinner.selectedItem.toString().isNotBlank()) {
                val firebaseDatabase = FirebaseDatabase.getInstance()
                val databaseReference = firebaseDatabase.reference
                databaseReference.child("Users").child(preferencesHelper!!.firebaseUID).child("tipoConta").setValue(spinner.selectedItem.toString())
                // The reload starts right after setValue, without waiting for the write to
                // complete.
                carregarMenu(false)
            } else {
                logout()
            }
        }
        // Dismissing the dialog also logs out, so the menu cannot be reached without choosing a
        // type.
        perfil.setOnCancelListener {
            logout()
        }
        Configuracoes.prepararView(dialogLayout, adaptacoes!!)
        perfil.show()
    }

    companion object {
        /**
         * The same key is used for putExtra and getSerializableExtra, so both sides must keep it
         * in step.
         */
        val CURRENT_MENU_EXTRA = "CURRENT_MENU_EXTRA"
    }
}
