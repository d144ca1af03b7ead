/*
 * Keeps the Firebase UID and the accessibility settings in the app's default shared preferences,
 * the settings as a Gson JSON string decoded again on every read.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson

class PreferencesHelper(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    // read once at construction; the setter keeps the new value and writes it to the preferences
    var firebaseUID = preferences.getString(FIREBASE_UID, "")
        set(value) {
            field = value
            preferences.edit().putString(FIREBASE_UID, value).apply()
        }

    var configuracoesAcessibilidade: AdaptacoesApp?
    get() {

        val gson = Gson()
        val json = preferences.getString(CONFIGURACOES_ACESSIBILIDADE, "")
        var adapt = gson.fromJson(json, AdaptacoesApp::class.java)
        // A missing key yields an empty string, which Gson decodes to null, so a default
        // AdaptacoesApp() is returned instead.
        if (adapt == null) adapt = AdaptacoesApp()
        return adapt
    }

    set(adapt) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(adapt)
        prefsEditor.putString(CONFIGURACOES_ACESSIBILIDADE, json)
        // commit() writes synchronously, unlike the apply() used for the UID.
        prefsEditor.commit()
    }

    companion object {
        private var FIREBASE_UID = "data.source.prefs.FIREBASE_UID"
        private var CONFIGURACOES_ACESSIBILIDADE ="data.source.prefs.CONFIGURACOES_ACESSIBILIDADE"
    }

}
