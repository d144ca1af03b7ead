/*
 * Declares Retrofit endpoints for distance, reverse geocoding and postal-code address lookups, two
 * factories that build clients for them, and a helper that turns lambdas into a Retrofit callback.
 * One interface serves two hosts: Factory.create targets the maps base URL and createCep the CEP
 * service, and each call goes to the host of the client it was made on, so getMapDirectionsViaCEP
 * belongs on a createCep client and the others on a create client. Both base URLs can be replaced
 * through system properties.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import sdm.ifspsaocarlos.edu.br.jobskills.model.address.AddressResponse
import sdm.ifspsaocarlos.edu.br.jobskills.model.address.AddressResponseCep
import sdm.ifspsaocarlos.edu.br.jobskills.model.distance.DistanceModel

interface APIHelper {

    /**
     * Because units comes first and has a default, callers must name the later arguments to keep
     * "km".
     */
    @GET("/maps/api/distancematrix/json")
    fun getDistance(
        @Query("units") units : String = "km",
        @Query("origins") origins: String,
        @Query("destinations") destinations: String,
        @Query("key") key: String): Call<DistanceModel>

    /**
     * cep fills the path segment, so "12345678" requests /ws/12345678/json.
     */
    @GET("/ws/{cep}/json")
    fun getMapDirectionsViaCEP(@Path("cep")cep: String): Call<AddressResponseCep>

    /**
     * origin is sent as latlng, the "lat,lng" text the geocoding service expects.
     */
    @GET("/maps/api/geocode/json")
    fun getMapDirections(
        @Query("latlng") origin: String,
        @Query("key") key: String
    ): Call<AddressResponse>

    object Factory{
        fun create(): APIHelper{
            // Gson maps JSON bodies onto the model classes named in each Call type.
            val retrofit =  Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("jobskills.maps.url", "https://maps.googleapis.com/"))
                .build()
            return retrofit.create(APIHelper::class.java)
        }
        fun createCep(): APIHelper{
            val retrofit =  Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("jobskills.cep.url", "https://viacep.com.br/"))
                .build()
            return retrofit.create(APIHelper::class.java)
        }
    }
}

inline fun <reified T : Any> callback(noinline success: ((Response<T>) -> Unit)?,noinline failure: ((Throwable) -> Unit)? = null) : retrofit2.Callback<T> =  object :
    retrofit2.Callback<T> {
    // onResponse fires for any HTTP status, error codes included, so success has to check the
    // response itself; a null lambda leaves that outcome unhandled.
    override fun onResponse(call: Call<T>, response: Response<T>) {
        success?.invoke(response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        failure?.invoke(t)
    }
}
