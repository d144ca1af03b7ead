/*
 * Shows a splash layout for three seconds, then opens the menu if a Firebase UID is stored in
 * preferences, or the login screen otherwise. The delayed runnable is posted in onCreate and
 * removed in onDestroy, so leaving the splash early cancels the navigation.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.view.listas.MenuActivity

class SplashActivity : AppCompatActivity() {

    private var mDelayHandler: Handler? = null
    var preferencesHelper:PreferencesHelper? = null

    /**
     * Delay in milliseconds.
     */
    private val SPLASH_DELAY: Long = 3000 //3 seg


    internal val mRunnable: Runnable = Runnable {
        // Skips navigation if the activity is already finishing.
        if (!isFinishing) {
            val firebaseUID = preferencesHelper!!.firebaseUID
            // A null, empty or whitespace-only UID is treated as not logged in.
            if (!firebaseUID.isNullOrBlank()){
                abrirHome()
            }else{
                abrirLogin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        preferencesHelper = PreferencesHelper(this)

        mDelayHandler = Handler()

        //Executa depois 3 segundos
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    fun abrirHome(){
        val mainIntent = Intent(applicationContext, MenuActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts the menu in a fresh task, removing the splash from the
        // back stack.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    fun abrirLogin(){
        val mainIntent = Intent(applicationContext, LoginActivity::class.java)
        // Same flags as abrirHome, so back from login does not return to the splash.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    public override fun onDestroy() {

        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }
}
