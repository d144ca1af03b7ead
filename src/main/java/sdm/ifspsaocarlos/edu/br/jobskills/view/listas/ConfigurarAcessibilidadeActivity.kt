/*
 * Lets the user change text size and switch between a light and a dark background, keeping the
 * choices in an AdaptacoesApp loaded through PreferencesHelper. onCreate applies the theme and
 * builds the helper, and onStart then reads the saved settings into adaptacoes, so the button
 * handlers depend on onStart having run. Each handler changes adaptacoes and calls
 * salvarConfiguracoes, which writes the settings back and redraws the screen. Background changes
 * and restoring the defaults also call reiniciar, because the theme is applied only in onCreate.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.listas

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class ConfigurarAcessibilidadeActivity : AppCompatActivity(), IAcessibilidade {


    var preferencesHelper: PreferencesHelper? = null
    override var adaptacoes: AdaptacoesApp? = null
    private var mProgressBar: ProgressDialog? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        renderizarTema(this)
        setContentView(R.layout.activity_configurar_acessibilidade)
        title = getString(R.string.title_configurar_acessibilidades)
        mProgressBar = ProgressDialog(this)
        preferencesHelper = PreferencesHelper(this)
    }

    public override fun onStart() {
        super.onStart()

        // Reloaded on every start, so the screen always edits the latest saved values rather than
        // a stale copy.
        this.adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    fun fonteMaior(view: View) {
        // The size goes up in 1.0 steps and stops at 25, so at 25.0 a tap changes and saves
        // nothing.
        if (this.adaptacoes!!.textSize < 25.0f) {
            this.adaptacoes!!.textSize = this.adaptacoes!!.textSize + 1.0f
            salvarConfiguracoes()
        }
    }

    fun fonteMenor(view: View) {
        // The lower bound of 18 matches the default that restaurarPadrao sets.
        if (this.adaptacoes!!.textSize > 18.0f) {
            this.adaptacoes!!.textSize = this.adaptacoes!!.textSize - 1.0f
            salvarConfiguracoes()
        }
    }

    fun fundoBranco(view: View) {
        // Only renderizarTema in onCreate applies the background, so a restart is needed for it to
        // show.
        this.adaptacoes!!.blackout = false
        salvarConfiguracoes()
        reiniciar()
    }

    fun fundoPreto(view: View) {
        this.adaptacoes!!.blackout = true
        salvarConfiguracoes()
        reiniciar()
    }

    // Schedules this screen to open again shortly and ends the process, so the new theme is applied
    fun reiniciar() {
        val mStartActivity = Intent(this, ConfigurarAcessibilidadeActivity::class.java)
        // With FLAG_CANCEL_CURRENT and this fixed request code, a new request replaces any pending
        // one, so repeated taps schedule one relaunch.
        val mPendingIntentId = 123456
        val mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires 100 ms after the process exits on the next line.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        System.exit(0)
    }

    fun restaurarPadrao(view: View) {
        this.adaptacoes!!.textSize = 18.0f
        this.adaptacoes!!.blackout = false
        salvarConfiguracoes()
        reiniciar()
    }

    fun salvarConfiguracoes() {

        // The screen is redrawn right away, so font size changes show without a restart.
        preferencesHelper!!.configuracoesAcessibilidade = this.adaptacoes!!
        renderizarTela(this)
        renderizarTema(this)

        mProgressBar = ProgressDialog(this)


    }
}
