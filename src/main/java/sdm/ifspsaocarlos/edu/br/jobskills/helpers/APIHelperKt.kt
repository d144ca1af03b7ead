@file:JvmName("APIHelperKt")

package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import retrofit2.Call
import retrofit2.Response

/**
 * Wraps two optional lambdas as a Retrofit callback; HTTP error responses still reach success, not
 * failure.
 */
inline fun <reified T : Any> callback2(noinline success: ((Response<T>) -> Unit)?,noinline failure: ((Throwable) -> Unit)? = null) : retrofit2.Callback<T> =  object :
    retrofit2.Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        success?.invoke(response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        failure?.invoke(t)
    }
}
