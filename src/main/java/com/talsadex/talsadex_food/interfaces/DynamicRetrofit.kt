package com.talsadex.talsadex_food.interfaces

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the tenant's backend at https://<fqdn>/api/, one instance per host.
 * Scalars first (raw String bodies), then Gson for the typed models.
 */
object DynamicRetrofit {
    private val instances = mutableMapOf<String, Retrofit>()

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @Synchronized
    fun getInstance(fqdn: String): Retrofit = instances.getOrPut(fqdn) {
        Retrofit.Builder()
            .baseUrl("https://$fqdn/api/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getInstanceWithApi(hostname: String): Retrofit = getInstance(hostname)
}
