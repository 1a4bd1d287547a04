/*
 * Shows the PIN login screen and turns a correct PIN into a stored session. It reads the saved
 * token and host from preferences, sets up the login API with that host, and loads company data
 * for the logo and title. It then draws either the tablet-landscape layout or the mobile layout,
 * both sharing one PIN state and one click-sound pool. A PIN goes to verifyPin either when it
 * reaches six characters or when a layout calls the verifyPin callback. On a successful "CAJA"
 * login, verifyPin saves the session fields, starts the socket and navigates to "cash". The sound
 * pool is released when the screen leaves composition.
 */
package com.talsadex.talsadex_food.ui.login

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.MyApp
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.footer.extractBaseDomain
import com.talsadex.talsadex_food.ui.components.loading.LoadingOverlay
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.isTablet
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.login.deviceSizes.LoginMobil
import com.talsadex.talsadex_food.ui.login.deviceSizes.LoginTabletLandscape
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.login.LoginViewModel

@Composable
fun LoginScreen(
    navController: NavController,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // reuses the same models rather than creating new ones.
    val context = LocalContext.current
    val floatingMessageState = LocalFloatingMessageState.current
    val model: LoginViewModel = viewModel()
    val companiesViewModel: CompaniesViewModel = viewModel()

    // These preference reads are not remembered, so they run again on every recomposition. A
    // missing host becomes an empty string via orEmpty.
    val savedToken = GetAppPreferences.getSavedToken(context)
    val savedFqdn = GetAppPreferences.getSavedFqdn(context).orEmpty()
    val baseDomain = extractBaseDomain(savedFqdn)

    // --- State & SoundPool ---
    val pinState = remember { mutableStateOf("") }
    // This flag only reaches LoginMobil, as its compact argument.
    val isTablet = isTablet(context)
    val company by companiesViewModel.company.observeAsState()
    // The initial value of false keeps the overlay hidden until the LiveData first emits.
    val isSending by model.isSending.observeAsState(initial = false)

    // remember keeps a single pool across recompositions, and the DisposableEffect below releases
    // it. The limit of ten streams lets rapid taps overlap their clicks.
    val soundPool = remember {
        SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
    }
    // load returns the sample id at once while decoding continues in the background, so a tap made
    // before loading finishes plays no sound.
    val soundId = remember { soundPool.load(context, R.raw.clic, 1) }

    // --- Effects: inicializar API y cargar datos ---
    LaunchedEffect(Unit) {
        // Only whether a token exists is logged, never the token itself.
        Log.d("Companies", "Token recuperado: ${!savedToken.isNullOrEmpty()}")
        // The Unit key runs this once per composition. The API service is set up before companies
        // load and before any postLogin call.
        model.initializeApiService(savedFqdn)
        // Company data needs both a token and a host. Without them, company stays null and both
        // layouts get a null logo and title.
        if (!savedToken.isNullOrEmpty() && savedFqdn.isNotEmpty()) {
            companiesViewModel.recordCompanies(savedToken, savedFqdn)
        } else {
            Log.e("LoginScreen", "Token o subdominio no configurados")
        }
    }

    // --- Effect: verificar PIN cuando tenga 6 dígitos ---
    LaunchedEffect(pinState.value) {
        // Keyed on the PIN text, this effect restarts on every edit and submits only at exactly
        // six characters. When a failed PIN is cleared to "", the effect runs again and does
        // nothing.
        if (pinState.value.length == 6) {
            verifyPin(pinState, floatingMessageState, model, context, navController)
        }
    }

    // ---  Pantalla ---
    val configuration = rememberDeviceConfiguration()
    // With endY set to infinity, the gradient spans the whole height of the Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF073F68),
                        Color(0xFF0066CC)
                    ),
                    startY = 0f,
                    endY = Float.POSITIVE_INFINITY
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
    // Verificar el tipo de dispositivo

        when (configuration) {
            // Only TabletLandscape gets the tablet layout. Every other configuration falls through
            // to LoginMobil.
            DeviceConfiguration.TabletLandscape -> {
                LoginTabletLandscape(
                    pinState = pinState,
                    logo = company?.logo,
                    title = company?.trade_name,
                    host = savedFqdn,
                    baseDomain = baseDomain,
                    context = context,
                    soundPool = soundPool,
                    soundId = soundId,
                    verifyPin = {
                        verifyPin(
                            pinState,
                            floatingMessageState,
                            model,
                            context,
                            navController
                        )
                    },
                    playButtonSoundPool = { soundPool, soundId ->
                        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
                    }
                )
            }

            else -> {
                LoginMobil(
                    pinState = pinState,
                    logoPath = company?.logo,
                    title = company?.trade_name,
                    companyDomain = savedFqdn,
                    baseDomain = baseDomain,
                    context = context,
                    compact = isTablet,
                    soundPool = soundPool,
                    soundId = soundId,
                    verifyPin = {
                        verifyPin(
                            pinState,
                            floatingMessageState,
                            model,
                            context,
                            navController
                        )
                    },
                    playButtonSoundPool = { soundPool, soundId ->
                        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
                    }
                )
            }
        }

        // The overlay is placed after the layout in the same Box, so it draws on top while a login
        // request is in flight.
        LoadingOverlay(isLoading = isSending)
    }

    // --- Liberar SoundPool al salir de la composición ---
    DisposableEffect(Unit) {
        // After release, soundId can no longer be played, so nothing may play sounds once the
        // screen is gone.
        onDispose { soundPool.release() }
    }
}

// --- Funciones auxiliares ---

private fun verifyPin(
    pinState: MutableState<String>,
    floatingMessageState: FloatingMessageState,
    model: LoginViewModel,
    context: Context,
    navController: NavController
) {
    // Short PINs are rejected here without a network call. For example, "123" shows an error and
    // clears the field. A four- or five-character PIN can only reach this point through the
    // layouts' explicit verifyPin callback, because the automatic effect fires only at six
    // characters.
    if (pinState.value.length < 4) {
        floatingMessageState.show("Ingrese un PIN válido", FloatingMessageType.Error)
        pinState.value = ""
        return
    }
    // All handling of the result happens inside this callback, including saving preferences and
    // navigating.
    model.postLogin(pinState.value) { result ->
        if (result.success) {
            // Only the "CAJA" worker type may log in here. Other types are turned away before any
            // preference is written or the socket is started.
            if (result.workerTypeName != "CAJA") {
                floatingMessageState.show("Usuario sin acceso a caja", FloatingMessageType.Error)
                pinState.value = ""
                return@postLogin
            }
            // When the server sends no message, a default success text is shown.
            floatingMessageState.show(result.message ?: "Login exitoso", FloatingMessageType.Success)

            // Null fields are stored as "" or 0, so later reads get a value instead of null.
            // However, a stored 0 cannot be told apart from a real id of 0.
            GetAppPreferences.saveToken(context, result.token ?: "")
            GetAppPreferences.saveEstablishmentId(context, result.establishmentId ?: 0)
            GetAppPreferences.saveAreaId(context, result.areaId ?: 0)
            GetAppPreferences.saveWorkerTypeId(context, result.workerTypeId ?: 0)
            GetAppPreferences.saveWorkerTypeName(context, result.workerTypeName ?: "")
            GetAppPreferences.saveType(context, result.type ?: "")
            GetAppPreferences.saveName(context, result.name ?: "")
            GetAppPreferences.saveId(context, result.id ?: 0)
            GetAppPreferences.saveType(context, result.type ?: "")
            GetAppPreferences.saveEstablishmentLogo(context, result.establishmentLogo ?: "")
            // The PIN the cashier logged in with is the one the cancel-order dialog asks for again.
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("pin", pinState.value).apply()

            // Iniciar socket si tienes acceso a tu Application custom
            (context.applicationContext as? MyApp)?.startSocketIfPossible()

            // Only the "CAJA" worker type navigates on. Any other type stays on this screen with
            // the PIN cleared.
            if (result.workerTypeName == "CAJA") {
                // Navigation to the "cash" route happens only after the preferences are written
                // and the socket start has been attempted.
                navController.navigate("cash")
            } else {
                floatingMessageState.show("Contraseña incorrecta", FloatingMessageType.Error)
                pinState.value = ""
            }
        } else {
            // On failure the PIN is kept. Because its value does not change, the six-digit effect
            // does not fire again until the user edits the PIN.
            floatingMessageState.show(result.message ?: "Error desconocido", FloatingMessageType.Error)
        }
    }
}
