/*
 * Turns dates into month/year text and numbers into short decimal text.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    /**
     * A new formatter is built on each call, in the default locale.
     */
    fun toSimpleString_MMyyyy(date: Date): String = SimpleDateFormat("MM/yyyy").format(date)

    /** At most two decimal places. */
    fun toSimpleString_Decimal(valor: Double): String = DecimalFormat("0.##").format(valor)
}
