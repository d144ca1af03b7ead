/*
 * Lets a user view and edit the interview slot for the job opening passed in through the intent.
 * onCreate binds a new Entrevista to that VagaModel. It then shows either the company's edit
 * controls or the candidate's confirm and request-change buttons, depending on whether the stored
 * user id matches the company's uid. onStart loads the accessibility settings and fetches any
 * existing schedule, which fills the date, time and status fields. salvar, confirmar and
 * solicitarTroca each write the Entrevista through AgendamentoDAO and close the screen.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_agendar_entrevista.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.AgendamentoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Entrevista
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel
import sdm.ifspsaocarlos.edu.br.jobskills.utils.MaskEditUtil

class AgendarEntrevistaActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null

    var entrevista: Entrevista? = null
    var preferencesHelper: PreferencesHelper? = null
    private var mProgressBar: ProgressDialog? = null
    /**
     * This one formatter both shows the loaded date and parses the typed one, so both always use
     * dd/MM/yyyy.
     */
    val format = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)

        setContentView(R.layout.activity_agendar_entrevista)

        entrevista = Entrevista()

        // The extra must hold a VagaModel whose empresa is set, because the role check below reads
        // vaga.empresa.uid.
        val vaga: VagaModel? = intent.getSerializableExtra(AGENDAR_ENTREVISTA_EXTRA) as VagaModel

        if (vaga != null) {
            entrevista!!.vaga = vaga
        }

        et_Agendar_Data.addTextChangedListener(
            MaskEditUtil.mask(
                et_Agendar_Data,
                MaskEditUtil.FORMAT_DATE
            )
        )
        et_Agendar_Hora.addTextChangedListener(
            MaskEditUtil.mask(
                et_Agendar_Hora,
                MaskEditUtil.FORMAT_HOUR
            )
        )

        preferencesHelper = PreferencesHelper(this)
        mProgressBar = ProgressDialog(this)

        //definir qual botao mostrar
        if (preferencesHelper!!.firebaseUID == entrevista!!.vaga!!.empresa!!.uid) {
            // A matching uid means the signed-in user owns the company, so only Salvar stays. A
            // candidate instead gets read-only date and time fields and the confirm and
            // request-change buttons.
            btn_Agendar_Confirmar.visibility = View.GONE
            btn_Agendar_SolicitarTroca.visibility = View.GONE
        } else {
            btn_Agendar_Salvar.visibility = View.GONE
            et_Agendar_Data.isEnabled = false
            et_Agendar_Hora.isEnabled = false
        }

        title = getString(R.string.agendar_entrevista)
    }

    override fun onStart() {
        super.onStart()
        // The accessibility settings are read from preferences on every start, before the screen
        // is rendered with them.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
        loadDataAsync()
    }

    /**
     * runBlocking returns as soon as the GlobalScope job is launched, because that job is not its
     * child. The fetch then runs on the main thread and suspends without blocking it.
     */
    fun loadDataAsync() = runBlocking {
        GlobalScope.launch(Dispatchers.Main) {

            mProgressBar!!.setMessage(resources.getString(R.string.buscando_candidatos))
            mProgressBar!!.show()

            // This suspends until buscarAgendamento reports through the callback. A null result
            // means this vaga has no schedule yet.
            val loaded = awaitCallback<Entrevista?> {
                AgendamentoDAO.buscarAgendamento(it, entrevista!!.vaga!!)
            }

            loaded?.let {
                entrevista = it
                // A loaded schedule is expected to carry a date, because it is formatted without a
                // null fallback.
                et_Agendar_Data.setText(format.format(entrevista!!.data!!))
                et_Agendar_Hora.setText(entrevista!!.hora)

                if (entrevista!!.confirmada) {
                    et_Agendar_Status.setText("Entrevista confirmada")
                } else {
                    et_Agendar_Status.setText("Entrevista não confirmada")
                }
            } ?: run {
                // When there is no schedule, only candidates get the wait message and lose both
                // buttons. The company keeps Salvar so it can create the first slot.
                if (preferencesHelper!!.firebaseUID != entrevista!!.vaga!!.empresa!!.uid) {

                    mostrarMensagem(
                        "Aguarde",
                        "A empresa ainda não agendou seu horário, favor retornar mais tarde ou entrar em contato com a mesma.",
                        this@AgendarEntrevistaActivity
                    )
                    btn_Agendar_Confirmar.visibility = View.GONE
                    btn_Agendar_SolicitarTroca.visibility = View.GONE
                }

                // With nothing loaded there is no status to show, whatever the role.
                et_Agendar_Status.visibility = View.GONE
            }

            // The screen renders again because the fetch changed field contents and visibility.
            renderizarTela(this@AgendarEntrevistaActivity)
            mProgressBar!!.dismiss()
        }
    }

    public fun salvar(view: View) {
        try {
            // Parsing uses the same dd/MM/yyyy format that displays the loaded date. The format is
            // not lenient, so an out-of-range day or month fails instead of rolling over.
            entrevista!!.data = format.parse(et_Agendar_Data.text.toString())
        } catch (e: Exception) {
            mostrarMensagem(
                "Atenção",
                "Data da entrevista com formato inválido. Formato correto: dd/MM/yyyy",
                this
            )
            return
        }

        // Only an empty time is rejected. The time is stored exactly as typed and is never parsed.
        if (et_Agendar_Hora.text.toString() == null || et_Agendar_Hora.text.toString().length == 0) {
            mostrarMensagem("Atenção", "Horário da entrevista é obrigatório", this)
            return
        }

        entrevista!!.hora = et_Agendar_Hora.text.toString()

        // entrevista still carries the vaga, plus any fields loaded by buscarAgendamento, along
        // with the new date and time.
        AgendamentoDAO.salvarAgendamento(entrevista!!)

        finish()
    }

    public fun confirmar(view: View) {
        // Only the confirmation flag changes. The loaded date and time are saved back unchanged.
        entrevista!!.confirmada = true
        AgendamentoDAO.salvarAgendamento(entrevista!!)
        finish()
    }

    public fun solicitarTroca(view: View) {
        // Asking for a new slot just clears confirmada, which leaves the company to choose another
        // date and time.
        entrevista!!.confirmada = false
        AgendamentoDAO.salvarAgendamento(entrevista!!)
        finish()
    }

    public fun voltar(view: View) {
        finish()
    }

    companion object {
        /**
         * This is the intent key under which callers must put the VagaModel.
         */
        val AGENDAR_ENTREVISTA_EXTRA = "AGENDAR_ENTREVISTA_EXTRA"
    }
}
