/*
 * Lets the user enter a subdomain, pick a suffix from a dropdown and check the combined name
 * against the server; on success the name the server returns is stored and navigation restarts
 * from the splash route. MainScreen keeps all screen state in remembered MutableState holders and
 * passes them to verificarDominio, which runs in a coroutine launched from the button and writes
 * its outcome back into those holders. The composable redraws from that state to show the spinner,
 * the result text and one of two dialogs. isLoading is set before the launch and cleared only in
 * verificarDominio's finally block, so the button stays disabled for the whole request.
 */
package com.talsadex.talsadex_food.ui.verifier

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.util.clearLoginSessionForTenantChange
import com.talsadex.talsadex_food.util.saveDomain
import kotlinx.coroutines.launch

/**
 * Returns nothing; every outcome is written into the caller's state holders, and the caller must
 * set isLoading to true beforehand because this function only ever clears it.
 */
private suspend fun verificarDominio(textState: MutableState<String>, dominioSeleccionado: MutableState<String>, resultado: MutableState<String>, contexto: Context, showSuccessDialog: MutableState<Boolean>, errorMessage: MutableState<String>, showErrorDialog: MutableState<Boolean>, isLoading: MutableState<Boolean>) {
    try {
        // The suffix is joined with no separator, so it is expected to begin with its own leading
        // character (the one dropped below); for example, text "abc" and suffix ".x" give "abc.x".
        val fqdn = textState.value + dominioSeleccionado.value
        Log.d("API", "Lanzando request con fqdn: $fqdn")
        Log.d("API", "Dominio seleccionado: ${dominioSeleccionado.value}")

        // Drops the suffix's first character to get the base host; an empty suffix makes substring
        // throw, which the catch below reports as a connection error.
        val dominio = dominioSeleccionado.value.substring(1)
         val api = DynamicRetrofit.getInstance(dominio).create(ApiService::class.java)
        // Sends the full name to the server built for that base host, so each suffix is checked
        // against its own server.
        val response = api.verificarSubdominio(fqdn)

        Log.d("API", "Response: ${response.code()}")

        // A 2xx reply with a null body falls into the else branch, so a 204 shows "Error
        // desconocido (204)".
        if (response.isSuccessful && response.body() != null) {
            val fqdnEncontrado = response.body()!!.fqdn
            Log.d("API", "Subdominio encontrado: $fqdnEncontrado")
            resultado.value = "¡Subdominio existe!"
            // Stores the fqdn returned by the server rather than the typed text.
            saveDomain(contexto, fqdnEncontrado)
            showSuccessDialog.value = true
        } else {
            // Only 400, 404 and 500 get their own messages; any other code, including a successful
            // one with no body, is shown with its number.
            errorMessage.value = when (response.code()) {
                400 -> "Solicitud incorrecta"
                404 -> "Subdominio no encontrado"
                500 -> "Error en el servidor"
                else -> "Error desconocido (${response.code()})"
            }
            showErrorDialog.value = true
            resultado.value = "Subdominio no encontrado"
            // Reading errorBody consumes it; it is used here only for logging.
            Log.d("API", "Respuesta no exitosa: ${response.errorBody()?.string()}")
        }
    } catch (e: Exception) {
        // Covers network failures as well as any exception thrown while building the request or
        // reading the reply; the user sees a generic message, while resultado keeps the exception
        // text.
        errorMessage.value = "Error de conexión. Intente nuevamente"
        showErrorDialog.value = true
        resultado.value = "Error de conexión: ${e.message}"
        Log.e("API", "Excepción lanzada", e)
    } finally {
        // Runs on success, on failure and on exception, so the spinner never stays on.
        isLoading.value = false
    }
}

/**
 * Domain screen: the subdomain typed plus the chosen suffix is checked on the central server
 * (the suffix without its dot); a found domain is saved and the app goes back to the splash.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A comma-separated system property overrides the resource array; its parts are not trimmed,
    // so "a, b" yields " b" with a leading space.
    val dominios = System.getProperty("talsadex.domain.suffixes")?.split(",")
        ?: stringArrayResource(R.array.domain_suffixes).toList()
    val textState = remember { mutableStateOf("") }
    // Only the first composition picks the default; later recompositions keep whatever the user
    // chose.
    val dominioSeleccionado = remember { mutableStateOf(dominios.first()) }
    val resultado = remember { mutableStateOf("") }
    val showSuccessDialog = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val showErrorDialog = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Configurar dominio",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(
                value = textState.value,
                onValueChange = { textState.value = it.trim() },
                label = { Text("Subdominio") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = it },
                modifier = Modifier.weight(1f)
            ) {
                OutlinedTextField(
                    value = dominioSeleccionado.value,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Dominio") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                    modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable)
                )
                // Selecting an item both stores the suffix and closes the menu.
                ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    dominios.forEach { dominio ->
                        DropdownMenuItem(
                            text = { Text(dominio) },
                            onClick = {
                                dominioSeleccionado.value = dominio
                                expanded = false
                            }
                        )
                    }
                }
            }
        }
        Button(
            onClick = {
                isLoading.value = true
                scope.launch {
                    verificarDominio(textState, dominioSeleccionado, resultado, context, showSuccessDialog, errorMessage, showErrorDialog, isLoading)
                }
            },
            enabled = textState.value.isNotBlank() && !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Verificar")
            }
        }
        // Hidden until the first attempt finishes, then shows the latest outcome.
        if (resultado.value.isNotEmpty()) {
            Text(text = resultado.value)
        }
    }

    if (showSuccessDialog.value) {
        // An empty onDismissRequest means back presses and outside taps do nothing; only Continuar
        // closes this dialog.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Dominio verificado") },
            text = { Text(resultado.value) },
            confirmButton = {
                TextButton(onClick = {
                    showSuccessDialog.value = false
                    clearLoginSessionForTenantChange(context)
                    navController.navigate("splashScreen") {
                        // popUpTo(0) inclusive empties the whole back stack, so back cannot return
                        // to this screen after switching domains.
                        popUpTo(0) { inclusive = true }
                    }
                }) { Text("Continuar") }
            }
        )
    }

    if (showErrorDialog.value) {
        // Unlike the success dialog, this one closes on dismissal; resultado keeps the failure
        // text below the button.
        AlertDialog(
            onDismissRequest = { showErrorDialog.value = false },
            title = { Text("Error") },
            text = { Text(errorMessage.value) },
            confirmButton = {
                TextButton(onClick = { showErrorDialog.value = false }) { Text("Aceptar") }
            }
        )
    }
}
