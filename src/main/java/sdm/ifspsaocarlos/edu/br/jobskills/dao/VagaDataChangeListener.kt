package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

/**
 * Builds the full VagaModel for vaga idVaga (address, adequações, skill lists, coordinates,
 * location scores, match status) and delivers it on the main thread.
 */
internal class VagaDataChangeListener(
    val acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria>,
    val keyUser: String,
    val habilidadesProfissionais: ArrayList<HabilidadeProfissional>,
    val idVaga: String,
    val googleKey: String,
    val callback: Callback<VagaModel>
) {
    suspend fun onDataChange(snapshotEmpresa: DataSnapshot) {
        for (empresa in snapshotEmpresa.children) {
            // Here the vagas sit under each company's "vagas" child, not directly under the
            // company.
            empresa.child("vagas").children.forEach { _vaga ->
                if (_vaga.key.toString() != idVaga) {
                    // Returning from the lambda skips only this vaga, like continue.
                    return@forEach
                }
                val vaga: Vaga = _vaga.getValue<Vaga>(Vaga::class.java)!!
                vaga.id = _vaga.key.toString()
                // zerar as pontuacoes da vaga e do usuario
                for (habilidadeOperacional in vaga.habilidades_operacionais)
                    habilidadeOperacional.add = 0
                for (habilidadeProfissional in vaga.habilidades_profissionais)
                    habilidadeProfissional.add = 0
                // These objects belong to the caller, so their add values stay zeroed after this
                // call.
                for (habilidadeOperacional in habilidadesProfissionais)
                    habilidadeOperacional.add = 0
                for (habilidadeProfissional in habilidadesProfissionais)
                    habilidadeProfissional.add = 0

                // Each awaitCallback suspends until its DAO answers, so the reads below run one
                // after another. The address is keyed by the company key.
                val endereco = awaitCallback<Endereco> { callback ->
                    EnderecoDAO.buscarEndereco(
                        callback,
                        empresa.key.toString()
                    )
                }
                // The adequações read here for keyUser are what goes into the model, not the
                // constructor's acessibiliadesRequeridas.
                val _acessibiliadesRequeridas = awaitCallback<ArrayList<AdequacaoNecessaria>> { callback ->
                    AdequacoesNecessariasDAO.getAdequacoesNecessarias(
                        callback,
                        keyUser
                    )
                }
                // Skill lists are stored apart under the vaga key plus a suffix, so vaga "v1"
                // reads "v1-obr". They are fetched only when the vaga node has the field;
                // otherwise the parsed value stays.
                if (_vaga.child(Vaga::habilidades_profissionais_obrigatorias.name).exists()) {
                    val habilidadesProfissionaisObrigatorias = awaitCallback<ArrayList<HabilidadeProfissional>> { callback ->
                        HabilidadesProfissionaisDAO.getHabilidadesProfissionais(
                            callback,
                            _vaga.key.toString() + "-obr"
                        )
                    }
                    vaga.habilidades_profissionais_obrigatorias = habilidadesProfissionaisObrigatorias
                }
                if (_vaga.child(Vaga::habilidades_profissionais_requeridas.name).exists()) {
                    val habilidadesProfissionaisRequeridas = awaitCallback<ArrayList<HabilidadeProfissional>> { callback ->
                        HabilidadesProfissionaisDAO.getHabilidadesProfissionais(
                            callback,
                            _vaga.key.toString() + "-req"
                        )
                    }
                    vaga.habilidades_profissionais_requeridas = habilidadesProfissionaisRequeridas
                }
                // The company user carries the address fetched above.
                val usuario = empresa.getValue(Usuario::class.java)!!
                usuario.endereco = endereco

                val vagaModel =
                    VagaModel(
                    usuario,
                    endereco,
                    _acessibiliadesRequeridas,
                    vaga,
                    0.0,
                    0.0,
                    "",
                    "",
                    vaga.id
                )

                vagaModel.equalizarAdequação()
                val mapsDao = MapsDAO(googleKey)

                // Coordinates come from MapsDAO and are written into the address before
                // setEnderecoCompleto runs.
                val geom = awaitCallback<Geometry> { callback ->
                    mapsDao.buscarGeometría(
                        callback,
                        endereco
                    )
                }

                vagaModel.endereco.latitude = geom.latitude
                vagaModel.endereco.longitude = geom.longitude
                vagaModel.endereco.setEnderecoCompleto()

                vagaModel.localizaçãoUsuario.latitude = 0.0
                vagaModel.localizaçãoUsuario.longitude = 0.0
                vagaModel.calcularPontuacoesLocalizacao(mapsDao)

                // Records whether a match already exists between this vaga and keyUser.
                val matchExistente = awaitCallback<Boolean> { callback ->
                    MatchDAO.verificarMatchExistente(
                        callback,
                        _vaga.key.toString(),
                        keyUser
                    )
                }
                vagaModel.existe_match = matchExistente
                // the result is delivered on the main thread
                MainScope().async(Dispatchers.Main) {
                    callback.onComplete(vagaModel)
                }
            }
        }
    }
}
