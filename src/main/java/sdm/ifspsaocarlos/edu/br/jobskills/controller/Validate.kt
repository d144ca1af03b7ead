/*
 * Checks whether a whole string matches Android's built-in e-mail address pattern.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.controller

import android.util.Patterns

object Validate {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
