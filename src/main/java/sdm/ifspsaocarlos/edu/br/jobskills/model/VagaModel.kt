/*
 * Holds one job posting paired with its company, an optional candidate user, offered accessibility
 * adaptations, and two match scores with their descriptions.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import com.google.firebase.database.Exclude
import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists for Firebase's object mapping.
 */
data class VagaModel(
    var empresa: Usuario = Usuario(),
    var usuario: Usuario? = null,
    var acessibilidadesOferecidas: ArrayList<AdequacaoNecessaria> = ArrayList(),
    var vaga: Vaga = Vaga(),
    var matchAcessibilidade: Double = 0.0,
    var matchProfissional: Double = 0.0,
    var descricaoAcessibilidade: String = "",
    var descricaoProfissional: String = "",
    @Exclude
    var id: String = ""

) : Serializable
