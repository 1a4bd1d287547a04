/*
 * Loads the list of series from the server named by fqdn, publishes it, and then asks the same
 * server for the current document number of each of those series. RecordSeries calls
 * enviarOrdenConSerie with a null order id from inside its own coroutine, and that call starts a
 * separate coroutine. Each call builds its API service from DynamicRetrofit.getInstance(fqdn).
 * Failures are only logged, so both LiveData fields keep their previous values.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.LastNumberDocumentsRequest
import com.talsadex.talsadex_food.models.api.Serie
import kotlinx.coroutines.launch

class SeriesViewModel : ViewModel() {

    private val _series = MutableLiveData<List<Serie>>()
    val series: LiveData<List<Serie>> = _series
    fun RecordSeries(token: String, fqdn: String) {
        Log.d("SeriesViewModel", "Token recibido para series: ${if (token.isNotEmpty()) "***" else ""}")
        Log.d("SeriesViewModel", "Subdominio usado para series: $fqdn")

        // This runs on the calling thread before the coroutine starts, so it is outside the try
        // below.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getSeries("Bearer $token")
                if (response.isSuccessful) {
                    val body = response.body()
                    // A null body or a null series field becomes an empty list, which is still
                    // published and still sent for numbering.
                    val series = body?.series ?: emptyList()
                    // Setting value directly is valid here because viewModelScope runs on the main
                    // dispatcher.
                    _series.value = series
                    // solicita la numeración de las series recibidas
                      enviarOrdenConSerie(token, fqdn, null, series)
                } else {
                    // On a non-2xx response the series list is left unchanged and no numbering
                    // request is sent.
                    Log.e("PersonViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (ex: Exception) {
                Log.e("PersonViewModel", "Excepción al llamar API: ${ex.message}", ex)
            }
        }
    }
    // numeración actual de cada serie
    private val _seriesNumeration = MutableLiveData<Map<String, Int>>()
    val seriesNumeration: LiveData<Map<String, Int>> = _seriesNumeration
    /**
     * ordenId may be null, as it is when RecordSeries calls this.
     */
    fun enviarOrdenConSerie(token: String, fqdn: String, ordenId: Int?, series: List<Serie>) {
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val request = LastNumberDocumentsRequest(
                    ordenId = ordenId,
                    series = series
                )

                val response = apiService.getLastNumberDocuments("Bearer $token", request)

                if (response.isSuccessful) {
                    val body = response.body()
                    // If "result" is missing, the map stays empty and an empty numbering is
                    // published.
                    val seriesMap = body?.getAsJsonObject("result")

                    val map = mutableMapOf<String, Int>()
                    // Each member of "result" is read as an int, so {"A":12,"B":7} gives {A=12,
                    // B=7}. A non-numeric value throws, which jumps to the catch and keeps the old
                    // map.
                    seriesMap?.entrySet()?.forEach { map[it.key] = it.value.asInt }

                    // This replaces the whole map rather than merging it into the previous one.
                    _seriesNumeration.value = map
                    Log.d("obteniedo numeracion del las series", "Orden enviada correctamente: $map")

                } else {
                    Log.e("numeracion de las series", "Error al enviar orden: ${response.code()}")
                }

            } catch (e: Exception) {
                Log.e("series y mumeracion", "Excepción al enviar orden: ${e.message}", e)
            }
        }
    }
}
