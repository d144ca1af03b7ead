/*
 * Applies the user's accessibility settings to Android screens: dark or light theme, window
 * colors, and text color and size pushed recursively through the view tree. prepararAmbiente is
 * the full path: it derives colors from AdaptacoesApp, sets theme and bars, then calls setupUI to
 * hide the keyboard on touches outside text fields and setText to restyle every descendant.
 * prepararView restyles a single subtree, the get functions only map the blackout flag to a
 * resource id, and prepararTema reads the stored settings itself.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import sdm.ifspsaocarlos.edu.br.jobskills.R

object Configuracoes {

    /**
     * Theme and action bar change only for an AppCompatActivity; the colors apply to every activity.
     */
    fun prepararAmbiente(activity: Activity, adapt: AdaptacoesApp) {
        // idCor colors the action bar and also decides the text color below: a black bar gives
        // white text.
        var idCor = if (adapt.blackout) R.color.black else R.color.white
        // In dark mode the window background is chumbo rather than black, so it differs from the
        // action bar.
        var backgroundColor = if (adapt.blackout) R.color.chumbo else R.color.white
        if (activity is AppCompatActivity) {
            if (adapt.blackout) {
                activity.setTheme(R.style.BlackTheme)
                // The split action bar takes the opposite color of the main bar.
                activity.supportActionBar?.setSplitBackgroundDrawable(activity.resources.getDrawable(R.color.white))
            } else {
                activity.setTheme(R.style.WhiteTheme)
                activity.supportActionBar?.setSplitBackgroundDrawable(activity.resources.getDrawable(R.color.black))
            }
            activity.supportActionBar?.setBackgroundDrawable(activity.resources.getDrawable(idCor))
        }

        activity.window.decorView.background = activity.resources.getDrawable(backgroundColor)
        // Status and navigation bars stay black in both modes.
        activity.window.navigationBarColor = activity.resources.getColor(R.color.black)
        activity.window.statusBarColor = activity.resources.getColor(R.color.black)
        // Maps the bar color to its contrast, black to white and white to black; idCor is always
        // one of the two, so the else branch is not reached.
        var corFonte = when (idCor) {
            R.color.black -> R.color.white
            R.color.white -> R.color.black
            else -> 0
        }

        // Starts from the root of the window's hierarchy so every view in the window is visited.
        val rootView = activity.window.decorView.rootView
        setupUI(rootView, activity)
        setText(rootView, corFonte, adapt.textSize)

    }

    /**
     * Touching anything but a text field hides the soft keyboard.
     */
    fun setupUI(view: View, activity: Activity) {
        // The listener returns false, so the touch still reaches the view's own handling.
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
                false
            }
        }
        // The recursion stops at a ListView, so its rows get no keyboard listener.
        if (view is ViewGroup && view !is ListView) {
            for (i in 0 until view.childCount) setupUI(view.getChildAt(i), activity)
        }
    }

    fun getColor(adapt: AdaptacoesApp): Int {
        val idCor: Int = if (adapt.blackout) {
            R.color.black
        } else {
            R.color.white
        }
        return idCor
    }

    /**
     * Only sets the theme; Android applies a theme to views inflated after the call, so it belongs
     * before setContentView.
     */
    fun prepararTema(activity: Activity) {
        val adapt = PreferencesHelper(activity.applicationContext).configuracoesAcessibilidade

        // The !! makes this throw when configuracoesAcessibilidade is null.
        if (adapt!!.blackout) {
            activity.setTheme(R.style.BlackTheme)
        } else {
            activity.setTheme(R.style.WhiteTheme)
        }
    }

    /**
     * Dialog and button styles follow the same blackout flag as the colors.
     */
    fun getDialogTheme(adapt: AdaptacoesApp): Int {
        if (adapt.blackout) {
            return R.style.MyDialogBlackTheme
        }
        return R.style.MyDialogWhiteTheme
    }

    fun getButtonTheme(adapt: AdaptacoesApp): Int {
        if (adapt.blackout) {
            return R.style.MyDarkButton
        }
        return R.style.MyButton
    }

    /**
     * Same color choice as prepararAmbiente, but leaves theme and window untouched.
     */
    fun prepararView(view: View, adapt: AdaptacoesApp) {
        val idCor: Int = if (adapt.blackout) {
            R.color.black
        } else {
            R.color.white
        }
        var corFonte = when (idCor) {
            R.color.black -> R.color.white
            R.color.white -> R.color.black
            else -> 0
        }

        setText(view, corFonte, adapt.textSize)
    }

    /**
     * idColor is the text color resource; a CardView gets the opposite as background, so white
     * text sits on a black card.
     */
    fun setText(view: View, idColor: Int, textSize: Float) {
        if (view is ViewGroup) {
            if (view is CardView) {
                if (idColor == R.color.white)
                    view.setBackground(view.resources.getDrawable(R.color.black))
                else
                    view.setBackground(view.resources.getDrawable(R.color.white))
            }
            // i runs from 0 to count inclusive: with 2 children it takes 0, 1 and 2, and index 2
            // has no child, which is where a ListView reaches the adapter branch.
            val count = view.childCount
            var i = 0
            while (i >= 0) {
                val childView = view.getChildAt(i)
                if (childView != null) {
                    setText(childView, idColor, textSize)
                } else if (view is ListView) {
                    // No child at this index: restyle the list's first row once per adapter item
                    if (view.adapter is ArrayAdapter<*>) {
                        // Lists with any other adapter get no extra pass.
                        val adapter = view.adapter
                        val totalChilds = adapter.count
                        var j = 0
                        while (j >= 0) {
                            val child = view.getChildAt(0)
                            if (child != null) {
                                setText(child, idColor, textSize)
                            }
                            if (j == totalChilds)
                                break
                            j++
                        }
                    }
                }
                if (i == count)
                    break
                i++
            }
        } else {
            // Deal with each item here...
            if (view is Button) {
                // Buttons change size only and keep their current text color.
                view.setTextSize(textSize)
            } else {
                if (view is Switch) {
                    view.setTextSize(textSize)
                    view.setTextColor(view.resources.getColorStateList(idColor))
                }

                if (view is TextView) {
                    view.setTextColor(view.resources.getColorStateList(idColor))
                    view.setTextSize(textSize)
                }

                // EditText is also a TextView, so it was already colored and sized above; this
                // adds hint color and underline tint.
                if (view is EditText) {
                    view.setTextColor(view.resources.getColorStateList(idColor))
                    view.textSize = textSize
                    // Black text gets the defaultHint hint and a black tint; white text gets a
                    // white hint and tint.
                    if (idColor == R.color.black) {
                        view.setHintTextColor(view.resources.getColorStateList(R.color.defaultHint))
                        val colorStateList = view.resources.getColorStateList(R.color.black)
                        view.setBackgroundTintList(colorStateList)
                    } else {
                        view.setHintTextColor(view.resources.getColorStateList(idColor))
                        val colorStateList = view.resources.getColorStateList(R.color.white)
                        view.setBackgroundTintList(colorStateList)
                    }
                }
            }
        }
    }

}
