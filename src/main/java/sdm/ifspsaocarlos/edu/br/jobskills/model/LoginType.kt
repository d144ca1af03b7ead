/*
 * Enumerates the three ways a user account can sign in.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

enum class LoginType {
    NORMAL, GOOGLE, FACEBOOK
}
