/*
 * Serializable pair of a changeable uid and a fixed nomeEmpresa.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

import java.io.Serializable

class EmpresasAcessiveis(var uid: String, val nomeEmpresa: String): Serializable
