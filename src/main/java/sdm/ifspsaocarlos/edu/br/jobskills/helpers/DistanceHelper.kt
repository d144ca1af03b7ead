/*
 * Asks the API built by APIHelper.Factory for the distance between origem and destino in km and
 * returns it as a Double, with 0.0 when anything fails.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import retrofit2.Call
import sdm.ifspsaocarlos.edu.br.jobskills.model.distance.DistanceModel

object DistanceHelper{
    fun getDistance(origem: String, destino: String, key: String): Double{
        var distancia: Double = 0.0
        val helper = APIHelper.Factory.create()
        val distance: Call<DistanceModel> = helper.getDistance("km",origem,destino,key)
        try {
            val disString: String = distance.execute().body()?.rows?.first()?.elements?.first()?.distance?.text ?:
            throw NullPointerException()
            if (disString.isNotEmpty()) {
                // Takes the number before the first space: "12.5 km" gives 12.5.
                distancia = disString.split(" ").first().toDouble()
            }
        }
        catch (e: Exception){
            // any failure leaves the distance at 0
        }
        return distancia
    }
}
