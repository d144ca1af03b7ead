/*
 * Applies digit masks to typed text. mask() only builds the watcher; the caller still has to
 * register it on the same EditText it was given. After each edit the watcher runs formatar on the
 * field's text and writes any change back.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Input masks: each '#' of a format takes one digit of the typed text, the other characters are
 * put in between as the digits arrive.
 */
object MaskEditUtil {
    const val FORMAT_CNPJ = "##.###.###/####-##"
    const val FORMAT_TELEFONE = "(##)####-####"
    const val FORMAT_CELULAR = "(##)#####-####"
    const val FORMAT_DATE = "##/##/####"
    const val FORMAT_MONTH_YEAR = "##/####"
    const val FORMAT_HOUR = "##:##"

    fun mask(editText: EditText, mask: String): TextWatcher {
        return object : TextWatcher {
            var updating = false

            override fun afterTextChanged(s: Editable) {
                // The setText below fires this watcher again, and the flag turns that nested call
                // into a no-op.
                if (updating) return
                val formatado = formatar(s.toString(), mask)
                if (formatado != s.toString()) {
                    updating = true
                    editText.setText(formatado)
                    // The cursor is moved to the end, wherever it was before the rewrite.
                    editText.setSelection(formatado.length)
                    updating = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
    }

    fun formatar(texto: String, mask: String): String {
        val digitos = texto.filter { it.isDigit() }
        val sb = StringBuilder()
        var i = 0
        for (m in mask) {
            // Stops once the digits run out, so no trailing literal is added: "1634" with
            // FORMAT_TELEFONE gives "(16)34". Text without digits gives an empty string, and
            // digits beyond the mask are dropped.
            if (i == digitos.length) break
            if (m == '#') sb.append(digitos[i++]) else sb.append(m)
        }
        return sb.toString()
    }
}
