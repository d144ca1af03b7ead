/*
 * Searches job openings grouped by company in a database snapshot, scores each one against the
 * user's accessibility needs and professional skills, and hands the matching list to the callback.
 * Each company node is checked once for accessibility compatibility, and a company that falls
 * below the minimum is skipped with all its jobs. Each remaining job then goes through cheap
 * filters first, then address and distance lookup, then skill scoring, and only a job that passes
 * every step becomes a VagaModel. All lookups are injected functions wrapped by awaitCallback, so
 * each one suspends the calling coroutine until its callback answers.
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
 * Holds the search filters and the injected lookup functions; a null permiteCandidatura disables
 * that filter, and a proximidade of zero or less disables the distance filter.
 */
internal class VagaDAOBuscarVagasOnDataChange(
    val snapshot: DataSnapshot,
    val callback: Callback<ArrayList<VagaModel>>,
    val acessibiliadesRequeridas: ArrayList<AdequacaoNecessaria>,
    val minimoAcessibildade: Double,
    val permiteCandidatura: Boolean?,
    val proximidade: Double,
    val googleKey: String,
    val minimoProfissional: Double,
    val habilidadesProfissionais: ArrayList<HabilidadeProfissional>,
    // Consultas assíncronas usadas durante a busca
    val listaAcessibilidades: (DataSnapshot, Callback<ArrayList<AdequacaoNecessaria>>) -> Unit,
    val existe: (DataSnapshot, Callback<Boolean>) -> Unit,
    val enderecoEmpresa: (DataSnapshot, Callback<Endereco>) -> Unit,
    val enderecoUsuario: (Callback<Endereco>) -> Unit,
    val listaHabilidadesRequeridas: (Vaga, Callback<ArrayList<HabilidadeProfissional>>) -> Unit,
    val listaHabilidadesObrigatorias: (Vaga, Callback<ArrayList<HabilidadeProfissional>>) -> Unit
) {
    /**
     * The forEach loops are inline, so every awaitCallback inside them suspends this coroutine
     * directly and the lookups run one at a time, company by company and job by job.
     */
    suspend fun onDataChange() {
        // Collects results across all companies and reaches the callback only once, at the end.
        var vagas = ArrayList<VagaModel>()

            // An absent snapshot completes at once with an empty list and triggers no lookups.
            if (!snapshot.exists()) {
                this.callback.onComplete(vagas)
                return
            }

            // Each child is a company node: its own children are read as jobs, and the node itself
            // is decoded as a Usuario when a result is built.
            snapshot.children.forEach { empresa ->

                // Busca a lista de acessibilidades da empresa
                val listaAcessibilidades = awaitCallback<ArrayList<AdequacaoNecessaria>> {
                    this.listaAcessibilidades(empresa, it)
                }

                // Calcula percentual de compatiblidade com as acessibilidades do usuário
                var percentualAcessibilidade = 0.0
                // One line per user requirement, in the user's order, is written here and shared
                // by every job of this company.
                var descricaoAcessibilidade = StringBuilder()
                val totalAcessibilidade = listaAcessibilidades.size
                if (totalAcessibilidade > 0) {
                    var compativel = 0
                    // An empty requirement list leaves compativel at 0, giving 0 / 1 * 100 = 0.0,
                    // so such a user passes only when minimoAcessibildade is 0 or less.
                    this.acessibiliadesRequeridas.forEach { itemRequerido ->
                        var achouAcessibilidade = false
                        // Matching compares adaptacao only, so duplicate company entries still
                        // count once per requirement.
                        listaAcessibilidades.forEach { acessibilidade ->
                            if (acessibilidade.adaptacao == itemRequerido.adaptacao) {
                                achouAcessibilidade = true
                            }
                        }
                        if (achouAcessibilidade) {
                            compativel++
                            descricaoAcessibilidade.append(itemRequerido.adaptacao + " - Sim")
                            descricaoAcessibilidade.appendln()
                        } else {
                            descricaoAcessibilidade.append(itemRequerido.adaptacao + " - Não")
                            descricaoAcessibilidade.appendln()
                        }
                    }
                    // The denominator is the count of the user's requirements (at least 1), not the
                    // company's own items. Two required items both found among four company items
                    // gives 2 / 2 * 100 = 100.0.
                    percentualAcessibilidade = (compativel.toDouble() / maxOf(this.acessibiliadesRequeridas.size, 1).toDouble() * 100.0)
                    // Se a compatiblidade da empresa com as acessibilidades for menor que o mínimo requisitado ignora as vagas da empresa
                    if (percentualAcessibilidade < this.minimoAcessibildade) return@forEach

                    // Prints the company's items only after the company has passed the threshold.
                    listaAcessibilidades.forEach { acessibilidade -> println(acessibilidade.toString()) }
                } else {
                    // Se o mínimo for maior que 0 e a empresa não tiver acessibilidades, suas vagas são ignoradas.
                    this.acessibiliadesRequeridas.forEach { itemRequerido ->
                        descricaoAcessibilidade.append(itemRequerido.adaptacao + " - Não")
                        descricaoAcessibilidade.appendln()
                    }
                    // With a minimum of 0 the company continues at 0.0 percent, and any job whose
                    // own minimum is above 0 is then dropped.
                    if (this.minimoAcessibildade > 0) return@forEach
                }

                // The label lets return@vagas skip only the current job and continue with the next
                // one; it is distinct from the result list of the same name.
                empresa.children.forEach vagas@{ vagaSnapshot ->
                    // Ignora a vaga se ela já existir
                    val existe = awaitCallback<Boolean> { this.existe(vagaSnapshot, it) }
                    if (existe) return@vagas

                    // If the node decodes to null, the exception leaves onDataChange and
                    // onComplete is never called.
                    val vaga = vagaSnapshot.getValue(Vaga::class.java)!!
                    if (vaga.encerrada) return@vagas
                    // When the filter is null, jobs are accepted whatever their permiteCandidatura
                    // value.
                    this.permiteCandidatura?.let {
                        if (vaga.permiteCandidatura != this.permiteCandidatura) return@vagas
                    }

                    // The job's own minimum applies on top of the user's; for example, a company
                    // at 50.0 fails a job requiring 60.
                    if (vaga.minimoCompatibilidadeAcessibilidade > 0 && percentualAcessibilidade < vaga.minimoCompatibilidadeAcessibilidade) return@vagas


                    // Both addresses are fetched for each job, and only after the cheaper filters,
                    // so distance is requested only for jobs still in play.
                    val enderecoEmpresa = awaitCallback<Endereco> {
                        this.enderecoEmpresa(empresa, it)
                    }
                    val enderecoUsuario = awaitCallback<Endereco> { this.enderecoUsuario(it) }
                    vaga.distancia = DistanceHelper.getDistance(
                        enderecoEmpresa.toSearchString(),
                        enderecoUsuario.toSearchString(),
                        this.googleKey
                    )

                    // A distance exactly equal to proximidade is kept.
                    if (this.proximidade > 0 && this.proximidade < vaga.distancia) return@vagas

                    // The snapshot key becomes the id only for jobs that reach this point.
                    vaga.id = vagaSnapshot.key.toString()

                    val listaHabilidadesRequeridas =
                        awaitCallback<ArrayList<HabilidadeProfissional>> {
                            this.listaHabilidadesRequeridas(
                                vaga,
                                it
                            )
                        }
                    listaHabilidadesRequeridas.forEach { habilidade ->
                        println(habilidade.toString())
                    }

                    // Only the mandatory list is scored; the required list is attached to the job
                    // but does not affect the percentage.
                    val listaHabilidadesObrigatorias =
                        awaitCallback<ArrayList<HabilidadeProfissional>> {
                            this.listaHabilidadesObrigatorias(
                                vaga,
                                it
                            )
                        }

                    // Calcula percentual de compatiblidade com as habilidades do usuário
                    var percentualProfissional = 0.0
                    var descricaoProfissional = StringBuilder()
                    val totalProfissional = listaHabilidadesObrigatorias.size
                    if (totalProfissional > 0) {
                        var compativel = 0
                        listaHabilidadesObrigatorias.forEach { itemRequerido ->
                            var achouCompetencia = false

                            // A skill counts only when both areaCapes3 and habilidade match the
                            // same user entry.
                            this.habilidadesProfissionais.forEach { habilidade ->
                                if (itemRequerido.areaCapes3 == habilidade.areaCapes3 && itemRequerido.habilidade == habilidade.habilidade) {
                                    achouCompetencia = true
                                }
                            }
                            if (achouCompetencia) {
                                compativel++
                                descricaoProfissional.append(itemRequerido.habilidade + " - Sim")
                                descricaoProfissional.appendln()
                            } else {
                                descricaoProfissional.append(itemRequerido.habilidade + " - Não")
                                descricaoProfissional.appendln()
                            }
                        }
                        // The denominator here is the job's mandatory count; for example, 2
                        // matches out of 3 gives about 66.67, which is skipped when
                        // minimoProfissional is 70.
                        percentualProfissional = (compativel.toDouble() / totalProfissional.toDouble() * 100.0)
                        // Se a compatiblidade da vaga com as habilidades profissionais do usuário for menor que o mínimo requisitado ignora a vaga
                        if (percentualProfissional < this.minimoProfissional) return@vagas

                        listaHabilidadesObrigatorias.forEach { habilidade -> println(habilidade.toString()) }
                    } else if (this.minimoProfissional > 0) {
                        // A job with no mandatory skills is dropped whenever a professional
                        // minimum above 0 is set.
                        return@vagas
                    } else {
                        // Otherwise it scores a full 100.0 and keeps an empty description.
                        percentualProfissional = 100.0
                    }

                    // The fetched skill lists and the company address are attached to the job
                    // before it is wrapped.
                    vaga.habilidadesRequeridas = listaHabilidadesRequeridas
                    vaga.habilidadesObrigatorias = listaHabilidadesObrigatorias
                    vaga.endereco = enderecoEmpresa

                    listaHabilidadesObrigatorias.forEach {
                        println(it.toString())
                    }
                    // The company node must decode as a Usuario, or the !! throws and the search
                    // ends without a callback.
                    var vagaModel = VagaModel(
                        empresa.getValue(Usuario::class.java)!!,
                        null,
                        listaAcessibilidades,
                        vaga,
                        percentualAcessibilidade,
                        percentualProfissional,
                        descricaoAcessibilidade.toString(),
                        descricaoProfissional.toString(),
                        vaga.id
                    )

                    // The company's uid is taken from the node key, replacing whatever value was
                    // decoded.
                    vagaModel.empresa.uid = empresa.key.toString()
                    vagas.add(vagaModel)
                }
            }

            // Runs after every company has been processed, with whatever jobs survived the
            // filters.
            this.callback.onComplete(vagas)
    }
}
