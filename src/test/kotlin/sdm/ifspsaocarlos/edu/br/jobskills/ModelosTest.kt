/*
 * Checks the toString of two model classes when no dates are given. Expected strings use the
 * platform line separator, so they match on any OS.
 */
package sdm.ifspsaocarlos.edu.br.jobskills

import org.junit.Assert.assertEquals
import org.junit.Test
import sdm.ifspsaocarlos.edu.br.jobskills.model.ExperienciaProfissional
import sdm.ifspsaocarlos.edu.br.jobskills.model.InformacaoAcademica

/** The list and public-profile texts of entries saved without dates, as the forms allow. */
class ModelosTest {
    private val fim = System.lineSeparator()

    @Test
    fun textosSemDatas() {
        // Without dates the experience reads as the current job, with city and state printed as
        // "São Carlos/SP".
        assertEquals("Efetivo - ACME${fim}Analista${fim}São Carlos/SP$fim - Emprego atual$fim",
                ExperienciaProfissional("ACME", "Analista", "Efetivo", "SP", "São Carlos").toString())
        // periodo = 3 gives "Cursando o 3 período" on the second line.
        assertEquals("Graduação - IFSP${fim}ADS - Cursando o 3 período$fim",
                InformacaoAcademica("Graduação", "IFSP", "ADS", periodo = 3).toString())
    }
}
