/*
 * Turns four LiveData of the view model into Compose state and keeps three local download values:
 * progress, its error and whether it finished. The first composition asks for the update only if
 * none is loaded. The column then shows a spinner while loading, or the versions, message,
 * progress bar and button once data exists. ApkUpdateManager reports back through three callbacks
 * that only write those local values, and each write recomposes the screen.
 */
package com.talsadex.talsadex_food.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.ui.components.footer.extractBaseDomain
import com.talsadex.talsadex_food.util.ApkUpdateManager
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AppUpdateViewModel

/**
 * Shows the newest version the server publishes and downloads its APK through DownloadManager;
 * ApkDownloadReceiver hands the finished file to the installer. The model of this route is a new
 * one, so it loads the update itself.
 */
@Composable
fun UpdateScreen(model: AppUpdateViewModel) {
    val context = LocalContext.current
    val appUpdate by model.appUpdate.observeAsState()
    val isLoading by model.isLoading.observeAsState(false)
    val error by model.error.observeAsState()
    val currentVersion by model.currentVersion.observeAsState("")
    // Null means no download has started or the last one failed. Otherwise it is a percentage that
    // the bar divides by 100, so 45 fills 0.45 of its width.
    var progress by remember { mutableStateOf<Int?>(null) }
    var downloadError by remember { mutableStateOf<String?>(null) }
    var finished by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition. The null check avoids a second request when the model already holds an
    // update.
    LaunchedEffect(Unit) {
        if (model.appUpdate.value == null) {
            model.recordsUpdate(extractBaseDomain(getSavedFqdn(context)), "restaurant")
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Actualización disponible",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        val data = appUpdate?.data
        // Branch order matters: isLoading wins over data, so a reload hides the loaded version
        // behind the spinner. With neither, only the title and any error below are shown.
        when {
            isLoading -> CircularProgressIndicator()
            data != null -> {
                Text("Nueva versión: ${data.version}")
                if (currentVersion.isNotBlank()) Text("Versión instalada: $currentVersion")
                if (data.message.isNotBlank()) Text(data.message, textAlign = TextAlign.Center)
                progress?.let { p ->
                    LinearProgressIndicator(progress = { p / 100f }, modifier = Modifier.fillMaxWidth())
                    Text("$p%")
                }
                if (finished) Text("Descarga completa. Abriendo el instalador...")
                // The click first clears the error and the finished flag and sets progress to 0,
                // so a retry starts a fresh bar. The button is disabled only while a download runs
                // without trouble: progress 40 with no error and not finished gives false, and an
                // error or finish enables it again. onError also sets progress back to null, which
                // removes the bar.
                Button(
                    onClick = {
                        downloadError = null
                        finished = false
                        progress = 0
                        ApkUpdateManager.startDownloadWithProgress(
                            context = context,
                            apkUrl = data.apk_url,
                            fileName = "update.apk",
                            onProgress = { progress = it },
                            onFinish = { finished = true },
                            onError = { downloadError = it; progress = null }
                        )
                    },
                    enabled = progress == null || downloadError != null || finished
                ) {
                    Text("Descargar actualización")
                }
            }
        }
        (downloadError ?: error)?.let {
            // A download error takes the place of the model's error, so at most one message is
            // shown.
            Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        }
    }
}
