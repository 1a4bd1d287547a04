/*
 * Loads one bank record for editing from the API host named by fqdn and publishes it through
 * LiveData. EditBanks sets the loading flag and clears the error first. It then builds an
 * ApiService for that host and starts a viewModelScope coroutine. That coroutine fills either
 * bancos and selectedBank or error, and resets isLoading in finally. clearSelectedBanks resets
 * only selectedBank.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.BanksFormEdit
import kotlinx.coroutines.launch

class BanksFormEditViewModel : ViewModel() {
    /**
     * Holds at most one element: the fetched record wrapped by listOf. It keeps its value after
     * clearSelectedBanks.
     */
    private val _bancos = MutableLiveData<List<BanksFormEdit>>()
    val bancos: LiveData<List<BanksFormEdit>> = _bancos

    private val _selectedBank = MutableLiveData<BanksFormEdit>()
    val selectedBank: LiveData<BanksFormEdit> = _selectedBank

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Null means no error; EditBanks resets it to null before each request.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun EditBanks(token: String, fqdn: String, bankId: String) {
        val tag = "BanksFormEditViewModel"
        Log.d(tag, "Token recibido")
        Log.d(tag, "Subdominio usado: $fqdn")
        // These are setValue writes, so EditBanks must be called on the main thread.
        _isLoading.value = true
        _error.value = null

        // The service is built outside the try, so an exception from getInstance or create reaches
        // the caller and isLoading stays true.
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {

            try {
                val response = service.getBanksEdit("Bearer $token",bankId)
                Log.d(tag, "Resuesta de la API: $response")

                if (response.isSuccessful) {
                    // A null body and a null data field both lead to the else branch.
                    val bankData = response.body()?.data
                    Log.d(tag, "Datos de banco: $bankData")
                    if (bankData != null) {
                        // The same object goes into the list and into selectedBank.
                        _bancos.value = listOf(bankData)
                        _selectedBank.value = bankData

                        Log.d(tag, "Banco cargado: $bankData")
                    } else {
                        _error.value = "No se encontraron datos del banco"
                        Log.e(tag, "Datos del banco nulos")
                    }
                } else {
                    // The user-facing message carries only the status code; the error body is read
                    // only for the log.
                    _error.value = "Error al cargar categoria: ${response.code()}"
                    Log.e(tag, "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e(tag, "Exception al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, an empty body, an HTTP error or an exception, so the loading
                // flag is cleared in every case.
                _isLoading.value = false
            }
        }
    }

    fun clearSelectedBanks() {
        _selectedBank.value = null
        Log.d("BanksFormEditViewModel", "Banco seleccionado limpio")
    }
}
