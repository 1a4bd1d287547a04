/*
 * Checks whether a newer APK is published for a given rubro and exposes the result as LiveData for
 * the UI to observe. recordsUpdate resets the state and calls the latest-APK endpoint. It then
 * fills appUpdate, the two version strings and needUpdate, or else an error message. isLoading is
 * true for the whole call.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.AppUpdate
import kotlinx.coroutines.launch

class AppUpdateViewModel: ViewModel() {

    private val _appUpdate = MutableLiveData<AppUpdate?>()
    private val _isLoading = MutableLiveData<Boolean>(false)
    private val _error = MutableLiveData<String?>(null)
    private val tag = "AppUpdateViewModel"
    private val _needUpdate = MutableLiveData<Boolean>(false)
    private val _currentVersion = MutableLiveData<String>("")
    private val _serverVersion = MutableLiveData<String>("")


    val appUpdate: LiveData<AppUpdate?> = _appUpdate
    val isLoading: LiveData<Boolean> = _isLoading
    val error: LiveData<String?> = _error
    val needUpdate: LiveData<Boolean> = _needUpdate
    val currentVersion: LiveData<String> = _currentVersion
    val serverVersion: LiveData<String> = _serverVersion

    fun recordsUpdate(fqdn: String, rubro: String){
        // Resetting first means observers never see a stale needUpdate or error from a previous
        // call while this one is loading.
        _isLoading.value = true
        _error.value = null
        _needUpdate.value = false
        _currentVersion.value = "1.5"

        // A service is built on each call from the given FQDN, so no server choice is kept between
        // calls.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        Log.d(tag, "Llamando API con fqdn=$fqdn y rubro=$rubro")
        viewModelScope.launch {
            try {
                val response = apiService.getLatestApk(rubro)
                if (response.isSuccessful) {
                    val body = response.body()
                    // Published even when success is false, so appUpdate may hold a body whose
                    // data should not be trusted for versions.
                    _appUpdate.value = body
                    Log.d(tag, "Respuesta exitosa: $body")
                if (body?.success == true) {
                    val currentVersion = "1.5".trim()
                    val serverVersion = body.data.version.trim()

                    _currentVersion.value = currentVersion
                    _serverVersion.value = serverVersion
                    // Plain string inequality, not an ordering. "1.5" against "1.6" or "1.4" both
                    // give true, and "1.5" against " 1.5 " gives false after trim.
                    _needUpdate.value = currentVersion != serverVersion

                    Log.d(tag, "Versión instalada=$currentVersion, servidor=$serverVersion, needUpdate=${_needUpdate.value}")
                } else {
                    // Reached when the body is null or its success flag is not true; the version
                    // fields keep their reset values.
                    _error.value = "Respuesta inválida del servidor"
                }
            } else {
                    _error.value = "Error al cargar actualización: ${response.code()}"
                    Log.d(tag, "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e(tag, "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs on every path, including exceptions, so the loading indicator is cleared
                // after each call.
                _isLoading.value = false
            }
        }
    }

}
