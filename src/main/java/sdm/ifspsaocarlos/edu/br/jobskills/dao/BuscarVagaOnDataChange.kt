/*
 * Builds a compatibility report for one job opening from a Firebase snapshot whose children are
 * companies, each holding its openings as children. Each lookup is a callback-based object, and
 * awaitCallback suspends on it, so the lookups run one after another. The user's required
 * accommodations and professional skills are fetched first and kept on the listener. Then each
 * company's offered accommodations are fetched, and for the requested opening its addresses and
 * its required and mandatory skills. Matches become percentages and "Sim"/"Não" description lines,
 * packed into a VagaModel and passed to listener.callback.onComplete.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.awaitCallback
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.DistanceHelper
import sdm.ifspsaocarlos.edu.br.jobskills.model.AdequacaoNecessaria
import sdm.ifspsaocarlos.edu.br.jobskills.model.Endereco
import sdm.ifspsaocarlos.edu.br.jobskills.model.HabilidadeProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.Usuario
import sdm.ifspsaocarlos.edu.br.jobskills.model.Vaga
import sdm.ifspsaocarlos.edu.br.jobskills.model.VagaModel

/**
 * The listener supplies the inputs (keyUser, idVaga, googleKey) and the output callback, and it
 * also stores the user's accommodation and skill lists between calls.
 */
class BuscarVagaOnDataChange(private val listener: BuscarVagaListener, private val snapshot: DataSnapshot) {

    /**
     * Each wrapper builds a lookup object from a user key, company snapshot or vaga and invokes it
     * with the callback that awaitCallback hands in.
     */
    private fun acessibiliadesRequeridasCallback(it: Callback<ArrayList<AdequacaoNecessaria>>) = BuscarVagaAdequacoes(listener.keyUser)(it)
    private fun habilidadesProfissionaisCallback(it: Callback<ArrayList<HabilidadeProfissional>>) = BuscarVagaHabilidades(listener.keyUser)(it)
    private fun listaAcessibilidadesCallback(empresa: DataSnapshot, it: Callback<ArrayList<AdequacaoNecessaria>>) = BuscarVagaListaAcessibilidades(empresa)(it)
    private fun enderecoEmpresaCallback(empresa: DataSnapshot, it: Callback<Endereco>) = BuscarVagaEnderecoEmpresa(empresa)(it)
    private fun enderecoUsuarioCallback(it: Callback<Endereco>) = BuscarVagaEnderecoUsuario(listener.keyUser)(it)
    private fun listaHabilidadesRequeridasCallback(vaga: Vaga, it: Callback<ArrayList<HabilidadeProfissional>>) =
            BuscarVagaHabilidadesRequeridas(vaga)(it)
    private fun listaHabilidadesObrigatoriasCallback(vaga: Vaga, it: Callback<ArrayList<HabilidadeProfissional>>) =
            BuscarVagaHabilidadesObrigatorias(vaga)(it)

    suspend fun onDataChange() {
        // Fetched only while the stored list is empty, so a listener reused across data changes
        // skips the lookup; a lookup that returns an empty list is repeated on the next call.
        if (listener.acessibiliadesRequeridas.isEmpty()) {
            listener.acessibiliadesRequeridas = awaitCallback<ArrayList<AdequacaoNecessaria>> {
                acessibiliadesRequeridasCallback(it)
            }
        }

        if (listener.habilidadesProfissionais.isEmpty()) {
            listener.habilidadesProfissionais = awaitCallback<ArrayList<HabilidadeProfissional>> {
                habilidadesProfissionaisCallback(it)
            }
        }

        // The accommodation score is computed for every company before its openings are checked,
        // so the lookup runs even for companies without the requested opening.
        for (empresa in snapshot.children) {
            var percentualProfissional: Double
            var compativel: Int
            val descricaoAcessibilidade = StringBuilder()
            val listaAcessibilidades =
                awaitCallback<ArrayList<AdequacaoNecessaria>> { listaAcessibilidadesCallback(empresa, it) }
            var percentualAcessibilidade = 0.0
            val totalAcessibilidade = listaAcessibilidades.size

            // The branch depends on how many accommodations the company offers, but the score
            // divides by how many the user requires. If the user requires none, the result is 0 /
            // 1 = 0.0 with an empty description.
            if (totalAcessibilidade > 0) {
                compativel = 0

                // Items are compared by adaptacao only, and the flag just flips to true, so an
                // item offered twice still counts once.
                for (item in listener.acessibiliadesRequeridas) {
                    var achouAcessibilidade = false

                    for (acess in listaAcessibilidades) {
                        if(acess.adaptacao == item.adaptacao){
                            achouAcessibilidade = true
                        }
                    }
                    if (achouAcessibilidade){
                        compativel++
                        descricaoAcessibilidade.append(item.adaptacao+" - Sim")
                        descricaoAcessibilidade.appendln()
                    } else {
                        descricaoAcessibilidade.append(item.adaptacao+" - Não")
                        descricaoAcessibilidade.appendln()
                    }
                }

                // The matches are divided by the number of required items (at least 1). For
                // example, 2 matches out of 3 required items gives 66.67.
                percentualAcessibilidade = compativel / maxOf(listener.acessibiliadesRequeridas.size, 1).toDouble() * 100
                listaAcessibilidades.forEach { println(it.toString()) }
            } else {
                // With nothing offered, every required item is listed as "Não" and
                // percentualAcessibilidade keeps its 0.0 start value.
                for (item in listener.acessibiliadesRequeridas){
                    descricaoAcessibilidade.append(item.adaptacao+" - Não")
                    descricaoAcessibilidade.appendln()
                }
            }
            for (vagaSnapshot in empresa.children) {
                // Only the vaga with the requested id is processed
                if (vagaSnapshot.key.toString() != listener.idVaga) continue
                // The !! throws if the opening node cannot be read as a Vaga.
                val vaga = vagaSnapshot.getValue(Vaga::class.java)!!
                val enderecoEmpresa = awaitCallback<Endereco> { enderecoEmpresaCallback(empresa, it) }
                val enderecoUsuario = awaitCallback<Endereco> { enderecoUsuarioCallback(it) }
                // The distance comes from both addresses' search strings plus the listener's
                // googleKey, so the company and user addresses must both be fetched first.
                vaga.distancia = DistanceHelper.getDistance(enderecoEmpresa.toSearchString(),
                        enderecoUsuario.toSearchString(), listener.googleKey)
                vaga.id = vagaSnapshot.key.toString()
                val listaHabilidadesRequeridas =
                    awaitCallback<ArrayList<HabilidadeProfissional>> { listaHabilidadesRequeridasCallback(vaga, it) }

                listaHabilidadesRequeridas.forEach { println(it.toString()) }
                val listaHabilidadesObrigatorias =
                    awaitCallback<ArrayList<HabilidadeProfissional>> { listaHabilidadesObrigatoriasCallback(vaga, it) }
                val totalProfissional = listaHabilidadesObrigatorias.size
                val descricaoProfissional = StringBuilder()

                // With no mandatory skills the score is 100.0 and the description stays empty. For
                // example, 3 of 4 mandatory skills found gives 3 / 4.0 * 100 = 75.0. compativel is
                // reset here because it still holds the accommodation count.
                if (totalProfissional > 0) {
                    compativel = 0

                    for (prof in listaHabilidadesObrigatorias) {

                        var achouCompetencia = false

                        for (item in listener.habilidadesProfissionais) {
                            // A skill counts as held only when both areaCapes3 and habilidade
                            // equal one of the user's entries.
                            if (prof.areaCapes3 == item.areaCapes3 && prof.habilidade == item.habilidade){
                                achouCompetencia = true
                            }
                        }

                        if (achouCompetencia){
                            compativel++
                            descricaoProfissional.append(prof.habilidade+" - Sim")
                            descricaoProfissional.appendln()
                        } else {
                            descricaoProfissional.append(prof.habilidade+" - Não")
                            descricaoProfissional.appendln()
                        }
                    }
                    percentualProfissional = compativel / totalProfissional.toDouble() * 100
                    listaHabilidadesObrigatorias.forEach { println(it.toString()) }
                } else percentualProfissional = 100.0


                vaga.habilidadesRequeridas = listaHabilidadesRequeridas
                vaga.habilidadesObrigatorias = listaHabilidadesObrigatorias
                listaHabilidadesObrigatorias.forEach { println(it.toString()) }
                vaga.endereco = enderecoEmpresa
                // The company node itself is read as a Usuario to serve as the model's company;
                // the !! throws if that fails.
                val usuario = empresa.getValue(Usuario::class.java)!!

                val vagaModel = VagaModel(
                        usuario, null, listaAcessibilidades, vaga,
                        percentualAcessibilidade, percentualProfissional, descricaoAcessibilidade.toString(), descricaoProfissional.toString(), vaga.id
                )
                // The company's uid is taken from its snapshot key, and the model's usuario is
                // replaced by a Usuario built from keyUser alone.
                vagaModel.empresa.uid = empresa.key.toString()
                vagaModel.usuario = Usuario(listener.keyUser)
                // onComplete runs once per matching opening, so companies holding openings with
                // the same id each produce a separate result.
                listener.callback.onComplete(vagaModel)
            }
        }
    }
}
