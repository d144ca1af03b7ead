/*
 * Holds the accessibility display settings: dark mode flag and text size.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

data class AdaptacoesApp (
    var blackout: Boolean = false,
    var textSize: Float = 18f
)
