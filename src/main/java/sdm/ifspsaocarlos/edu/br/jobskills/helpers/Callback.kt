package sdm.ifspsaocarlos.edu.br.jobskills.helpers

/**
 * Receives an asynchronous result through onComplete or a failure through onException.
 */
interface Callback<T> {
    fun onComplete(result: T)
    fun onException(e: Exception?)
}
