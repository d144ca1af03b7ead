/*
 * Edits one address record keyed by the uid kept in PreferencesHelper. onCreate fills the UF
 * spinner from EnderecoDAO, then asks the DAO for the stored address, which preencher copies into
 * the form when it arrives. buscarCep overwrites the form with the postal lookup, and salvar
 * writes the form back under the same uid and closes the screen. The UF list must be in place
 * before preencher runs, because preencher picks the spinner position from it.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.view.cadastros

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_endereco.*

import sdm.ifspsaocarlos.edu.br.jobskills.IAcessibilidade
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.dao.EnderecoDAO
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.APIHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.AdaptacoesApp
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.callback
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco
import sdm.ifspsaocarlos.edu.br.jobskills.model.address.AddressResponseCep

/**
 * Address of the signed-in user or company, kept in Enderecos/<firebaseUID>. The CEP lookup fills
 * street, district, city and UF.
 */
class EnderecoActivity : AppCompatActivity(), IAcessibilidade {

    override var adaptacoes: AdaptacoesApp? = null
    var preferencesHelper: PreferencesHelper? = null
    /**
     * Shared by the spinner adapter and preencher, which maps a UF string to its position in this
     * list.
     */
    private lateinit var listaUf: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        renderizarTema(this)
        setContentView(R.layout.activity_endereco)
        title = getString(R.string.title_endereco)

        preferencesHelper = PreferencesHelper(this)

        listaUf = EnderecoDAO.getListaUF()
        val adapterUf = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaUf)
        adapterUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerUf_Endereco.adapter = adapterUf

        // A failed load is ignored and leaves the form empty.
        EnderecoDAO.buscarEndereco(object : Callback<Endereco> {
            override fun onComplete(result: Endereco) = preencher(result)
            override fun onException(e: Exception?) {}
        }, preferencesHelper!!.firebaseUID)
    }

    override fun onStart() {
        super.onStart()
        // Read on every start, so accessibility settings changed on another screen apply when the
        // user comes back here.
        adaptacoes = preferencesHelper!!.configuracoesAcessibilidade
        renderizarTela(this)
    }

    fun preencher(endereco: Endereco) {
        et_Cep_Endereco.setText(endereco.cep)
        et_Logradouro_Endereco.setText(endereco.logradouro)
        et_Numero_Endereco.setText(endereco.numero)
        et_Bairro_Endereco.setText(endereco.bairro)
        et_Municipio_Endereco.setText(endereco.municipio)
        // A UF missing from the list leaves the spinner on its current item.
        if (listaUf.contains(endereco.uf)) spinnerUf_Endereco.setSelection(listaUf.indexOf(endereco.uf))
    }

    fun buscarCep(view: View) {
        // Only the digits are sent, so "13565-905" becomes "13565905".
        val cep = et_Cep_Endereco.text.toString().filter { it.isDigit() }
        // Both outcomes post their view changes to the UI thread before touching any field or
        // dialog.
        APIHelper.Factory.createCep().getMapDirectionsViaCEP(cep).enqueue(callback<AddressResponseCep>({ response ->
            runOnUiThread {
                val resposta = response.body()
                // ViaCEP answers {"erro": true} for an unknown CEP, which leaves every field null.
                if (resposta?.localidade == null) {
                    mostrarMensagem("Atenção", "CEP não encontrado.", this)
                } else {
                    // The number field keeps what was typed, since the answer carries no number.
                    preencher(Endereco(resposta.cep, resposta.logradouro, et_Numero_Endereco.text.toString(),
                            resposta.bairro, resposta.localidade, resposta.uf))
                }
            }
        }, {
            runOnUiThread { mostrarMensagem("Atenção", "Não foi possível buscar o CEP.", this) }
        }))
    }

    fun salvar(view: View) {
        // Every field is read as it stands; UF is the text of the spinner's current item.
        val endereco = Endereco(et_Cep_Endereco.text.toString(), et_Logradouro_Endereco.text.toString(),
                et_Numero_Endereco.text.toString(), et_Bairro_Endereco.text.toString(),
                et_Municipio_Endereco.text.toString(), spinnerUf_Endereco.selectedItem.toString())
        EnderecoDAO.salvarEndereco(endereco, preferencesHelper!!.firebaseUID)
        finish()
    }
}
