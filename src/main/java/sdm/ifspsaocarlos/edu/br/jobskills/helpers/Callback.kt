/*
 * Bridges callback-style APIs into coroutines: awaitCallback suspends, hands block a Callback, and
 * resumes with the completed result or the reported exception.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

interface Callback<T> {
    fun onComplete(result: T)
    fun onException(e: Exception?)
}

suspend fun <T> awaitCallback(block: (Callback<T>) -> Unit): T =
    suspendCancellableCoroutine { cont ->
        block(object : Callback<T> {
            override fun onComplete(result: T) = cont.resume(result)
            // A null exception leaves the coroutine suspended until a later onComplete or
            // cancellation.
            override fun onException(e: java.lang.Exception?) {
                if (e != null)
                    cont.resumeWithException(e)
            }
        })
    }
