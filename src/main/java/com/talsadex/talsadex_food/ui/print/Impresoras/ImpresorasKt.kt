/*
 * A Compose screen that finds printers, lists them, and lets the user give each one an alias.
 * Impresoras keeps the printer list, the loading flag and the three scan-type flags as
 * MutableState holders and passes those same holders to ImpresorasCardContent and scanNow, which
 * write them from coroutines. scanNow reads saved configs from DataStore under the key "printers",
 * runs discovery, and applies saved names as aliases. The edit dialog calls setPrinterAlias. That
 * function checks the alias is unique, rewrites the DataStore JSON list, and then mirrors the
 * alias into SharedPreferences through saveAlias.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

import android.content.Context
import android.util.Log
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.Printer.PrinterDiscoveryManager
import com.talsadex.talsadex_food.Printer.PrinterInfo
import com.talsadex.talsadex_food.Printer.ScanOptions
import com.talsadex.talsadex_food.repository.printRepository.PrinterRepository
import com.talsadex.talsadex_food.repository.printRepository.getDataStore
import com.talsadex.talsadex_food.ui.components.dialogs.EditPrinterDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Root screen. Some state is kept as the raw MutableState object next to its delegated variable,
 * so the same holder can be handed to helpers that write it outside composition, while reads
 * through the delegate still trigger recomposition.
 */
@Composable
fun Impresoras() {
    val context = LocalContext.current
    val messageState = LocalFloatingMessageState.current
    // The manager is remembered with no keys, so one instance lives for the whole time the screen
    // stays in composition, and recompositions reuse it.
    val printerDiscoveryManager = remember { PrinterDiscoveryManager(context) }

    // The list starts empty, so before any scan the first when branch below shows the empty-state
    // panel with the search button.
    val printersState = remember { mutableStateOf<List<PrinterInfo>>(emptyList()) }
    var printers by printersState
    // These three values drive the edit dialog: the visibility flag, the printer being edited, and
    // the working copy of the alias text field.
    var showEditDialog by remember { mutableStateOf(false) }
    var selectedPrinter by remember { mutableStateOf<PrinterInfo?>(null) }
    var alias by remember { mutableStateOf("") }
    // Set to true by scanNow before its coroutine starts and back to false in its finally block,
    // so it is true exactly while a scan is in flight.
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState

    val coroutineScope = rememberCoroutineScope()
    // All three connection types start enabled. scanNow reads the flags once, when it builds
    // ScanOptions, and the scanning panel reads them again for its label.
    val scanBluetoothState = remember { mutableStateOf(true) }
    val scanUsbState = remember { mutableStateOf(true) }
    val scanEthernetState = remember { mutableStateOf(true) }
    val scanBluetooth by scanBluetoothState
    val scanUsb by scanUsbState
    val scanEthernet by scanEthernetState

    val infiniteTransition = rememberInfiniteTransition()
    // Pulse for the search control. The keyframes go linearly from 1 to 1.1 to 1 over 1000 ms, so
    // at 250 ms the value is 1.05. Because the last frame equals the first, RepeatMode.Restart
    // gives a seamless loop.
    val scale = infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 1000
                1f at 0 with LinearEasing
                1.1f at 500 with LinearEasing
                1f at 1000 with LinearEasing
            },
            repeatMode = RepeatMode.Restart
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    spotColor = Color(0xFF073F68).copy(alpha = 0.2f)
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // The header content receives the raw state holders rather than plain values, so it
            // can start scans and change the scan-type flags itself.
            ImpresorasCardContent(
                coroutineScope = coroutineScope,
                context = context,
                printerDiscoveryManager = printerDiscoveryManager,
                msg = messageState,
                printers = printersState,
                isLoading = isLoadingState,
                scanBluetooth = scanBluetoothState,
                scanUsb = scanUsbState,
                scanEthernet = scanEthernetState,
                searchPulse = scale
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Branch order decides the view. When the screen is idle with no printers, it shows
            // the empty panel. During a scan with no printers, it shows the spinner. Whenever the
            // list is non-empty, it shows the list, even during a rescan, so old results stay
            // visible until scanNow replaces them.
            when {
                !isLoading && printers.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp)
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Elemento decorativo
                        Box(
                            modifier = Modifier
                                .size(180.dp)
                                .clip(CircleShape)
                                .background(
                                    brush = Brush
                                        .radialGradient(
                                            colors = listOf(
                                                Color(0xFF073F68).copy(alpha = 0.1f),
                                                Color(0xFF073F68).copy(alpha = 0.05f)
                                            )
                                        )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // Icon and ring share one Box, so the Canvas ring is drawn on top of
                            // the icon and centered on it.
                            Icon(
                                imageVector = Icons.Outlined.Print,
                                contentDescription = "Impresora",
                                modifier = Modifier.size(80.dp),
                                tint = Color(0xFF073F68).copy(alpha = 0.8f)
                            )

                            // Anillo alrededor del icono
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                // The radius is half the smaller side minus half the stroke, so
                                // the whole ring lies just inside the 180 dp clip circle.
                                drawCircle(
                                    color = Color(0xFF0E53A1).copy(alpha = 0.2f),
                                    radius = size.minDimension / 2 - 1.dp.toPx(),
                                    style = Stroke(width = 2.dp.toPx())
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(32.dp))

                        Text(
                            "No se han encontrado impresoras",
                            color = Color(0xFF073F68),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineSmall
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            "Haz clic en el botón de búsqueda para iniciar " +
                                    "el escaneo de dispositivos disponibles en tu red",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                            style = MaterialTheme.typography.bodyMedium
                        )

                        Spacer(modifier = Modifier.height(40.dp))

                        // Starts the same scan as the header, using the same state holders, so
                        // both entry points update the same list and loading flag.
                        Button(
                            onClick = {
                                scanNow(
                                    coroutineScope,
                                    isLoadingState,
                                    context,
                                    printerDiscoveryManager,
                                    messageState,
                                    scanBluetoothState,
                                    scanUsbState,
                                    scanEthernetState,
                                    printersState
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .height(56.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF073F68),
                                contentColor = Color.White
                            ),
                            shape = RoundedCornerShape(16.dp),
                            elevation = ButtonDefaults.buttonElevation(
                                defaultElevation = 8.dp,
                                pressedElevation = 4.dp
                            )
                        ) {
                            Icon(Icons.Outlined.Search, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text("Buscar impresoras", fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Shown only while the first scan runs or after a scan that found nothing. When
                // earlier results exist, the third branch wins instead.
                isLoading && printers.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp)
                            .background(Color.White, RoundedCornerShape(12.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Box(
                            modifier = Modifier.size(80.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(80.dp),
                                color = Color(0xFF073F68),
                                strokeWidth = 4.dp,
                                strokeCap = StrokeCap.Round
                            )
                            Icon(
                                imageVector = Icons.Outlined.Search,
                                contentDescription = null,
                                modifier = Modifier.size(36.dp),
                                tint = Color(0xFF073F68)
                            )
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        Text(
                            "Escaneando dispositivos...",
                            color = Color(0xFF073F68),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // Builds the label from the current flags. For example, only USB and LAN
                        // enabled gives "🔌 USB 🌐 LAN". With all three disabled, the text is empty.
                        val items = buildAnnotatedString {
                            if (scanBluetooth) append("📱 Bluetooth ")
                            if (scanUsb) append("🔌 USB ")
                            if (scanEthernet) append("🌐 LAN")
                        }

                        Text(
                            text = items,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth(0.6f)
                                .height(4.dp),
                            color = Color(0xFF073F68),
                            trackColor = Color(0xFF073F68).copy(alpha = 0.2f)
                        )
                    }
                }
                printers.isNotEmpty() -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                                .animateContentSize(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                        ) {
// The summary card gets the same list the LazyColumn below renders, so the two always reflect the
// same scan.
PrintersCardContent(printers = printers)
                        }

                        Spacer(Modifier.height(8.dp))

                        // Lista principal que ocupa el resto del espacio
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // No key is given, so rows are identified by position. After a rescan,
                            // any item-level state follows the index, not the printer.
                            items(printers) { printer ->
                                PrinterItem(
                                    printer = printer,
                                    onEdit = {
                                        selectedPrinter = printer
                                        alias =
                                            printer.alias
                                        showEditDialog = true
                                    },
                                    onDelete =  {

                                    }
                                )
                            }
                        }
                    }
                }


            }

            // Diálogo de edición (si es necesario)
            if (showEditDialog && selectedPrinter != null) {
                // The dialog is composed only when both the flag and the selection are set. The
                // non-null assertion on selectedPrinter relies on that same check in this
                // recomposition.
                EditPrinterDialog(
                    onClose = {
                        showEditDialog = false
                        selectedPrinter = null
                        alias = ""
                    },
                    modifier = Modifier.fillMaxWidth(0.9f), // Asegura un ancho del 90% del contenedor
                    name = alias,
                    onNameChange = { alias = it },
                    info = selectedPrinter!!,
                    onSave = {
                        val printer = selectedPrinter
                        if (printer != null) {
                            // Uses the screen's remembered scope, so the save coroutine is
                            // cancelled if the screen leaves composition before it finishes.
                            coroutineScope.launch {
                                // Uses the same "printers" key that scanNow reads, so a saved
                                // alias is applied on the next scan.
                                val saved = setPrinterAlias(
                                    context = context,
                                    ip = printer.address,
                                    alias = alias,
                                    printersKey = stringPreferencesKey("printers")
                                )
                                // On success, the in-memory list is updated by matching address,
                                // so the new alias shows at once without a rescan. Entries with
                                // other addresses are kept as they are.
                                if (saved) {
                                    printers = printers.map {
                                        if (it.address == printer.address) it.copy(alias = alias) else it
                                    }
                                    showEditDialog = false
                                    selectedPrinter = null
                                    messageState.show(
                                        "Alias actualizado",
                                        type = FloatingMessageType.Success
                                    )
                                } else {
                                    // The false result comes only from the duplicate-alias check
                                    // in setPrinterAlias. The dialog stays open, so the user can
                                    // pick another name.
                                    messageState.show(
                                        "El alias ya está en uso",
                                        type = FloatingMessageType.Error
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }

    }
}
/**
 * One printer row. It only renders the given PrinterInfo and forwards taps to the callbacks it
 * receives, and it keeps no state of its own.
 */
@Composable
fun PrinterItem(
    printer: PrinterInfo,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Row(
            modifier = Modifier
                .padding(18.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the text column all width left after the edit button, so a long
            // alias is cut with an ellipsis instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = printer.alias,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.width(8.dp))
                    // The small dot beside the alias appears only for a printer whose status is
                    // true. Disconnected printers show no dot.
                    if (printer.status) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary)
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = printer.address,
                    color = Color.Black.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tipo de conexión
                    val bgColor = when (printer.type.lowercase()) {
                        "bluetooth" -> Color(0xFF0E53A1)
                        "usb" -> Color(0xFF78048A)
                        "ethernet" -> Color(0xFF049123)
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(bgColor)
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(
                            text = printer.type,
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // Status
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (printer.status)
                                    MaterialTheme.colorScheme.primary
                                else
                                    Color(0xFFB00020)
                            )
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        // Label and chip color both come from status: true gives "Conectada" on
                        // the primary color, and false gives "Desconectada" on red.
                        Text(
                            text = if (printer.status) "Conectada" else "Desconectada",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            // Botones de acción
            Row(
                modifier = Modifier.padding(start = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Editar
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier
                        .size(42.dp),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                        contentColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    // The only action button shown in the row. It calls onEdit, which opens the
                    // alias dialog in Impresoras.
                    Icon(Icons.Outlined.Edit, contentDescription = "Editar")
                }
            }
        }
    }
}
// Función para guardar el alias en SharedPreferences y DataStore
suspend fun setPrinterAlias(
    context: Context,
    ip: String,
    alias: String,
    printersKey: Preferences.Key<String>
): Boolean {
    // Takes a single snapshot of preferences with first(). A missing key is treated as an empty
    // JSON list, so the first save starts from zero entries.
    val printersJson = getDataStore(context).data.first()[printersKey] ?: "[]"
    // A null parse result becomes an empty list. The copy to a mutable list lets the code below
    // replace or append entries before writing the list back.
    val printers = Gson().fromJson<List<PrinterRepository.PrinterConfig>>(printersJson, object : TypeToken<List<PrinterRepository.PrinterConfig>>() {}.type)?.toMutableList() ?: mutableListOf()

    // Validar si el alias ya está en uso por otra impresora
    val aliasInUse = printers.any { it.name == alias && it.ip != ip }
    // Only another address using the same name blocks the save. Re-saving the current alias for
    // the same address passes. For example, with an entry of ip A and name "Caja", saving "Caja"
    // for B returns false, while saving it for A succeeds. The comparison is case-sensitive.
    if (aliasInUse) {
        return false // Alias ya en uso por otra impresora
    }

    // Actualizar o agregar el alias
    val printerIndex = printers.indexOfFirst { it.ip == ip }
    // A known address keeps its other fields through copy and only the name changes. An unknown
    // address is appended as a new config, with an empty string as the third constructor argument.
    if (printerIndex != -1) {

        printers[printerIndex] = printers[printerIndex].copy(name = alias)
    } else {
        // Agregar nueva impresora
        printers.add(PrinterRepository.PrinterConfig(ip, alias, ""))
    }

    // Guardar en DataStore
    getDataStore(context).edit { preferences ->
        preferences[printersKey] = Gson().toJson(printers)
    }
    // Logs the whole list as serialized JSON after the DataStore write has finished.
    Log.d("PrinterAlias", "Guardado alias: ${Gson().toJson(printers)}")
    // Guardar el alias en SharedPreferences
    saveAlias(context, ip, alias)

    // True is returned only after both the DataStore write and the SharedPreferences mirror have
    // been done, in that order.
    return true
}
/**
 * Keeps a separate JSON list under "aliases" in the "printer_aliases" preferences file. Entries
 * are looked up by matching deviceName against each entry's name field. setPrinterAlias passes the
 * printer address as deviceName and does not pass port, so that call always uses the empty
 * default.
 */
fun saveAlias(context: Context, deviceName: String, alias: String,port: String="") {
    val sharedPreferences = context.getSharedPreferences("printer_aliases", Context.MODE_PRIVATE)
    val gson = Gson()

    // Recuperar la lista actual de aliases guardados
    val aliasesJson = sharedPreferences.getString("aliases", "[]")
    // Gson builds an ArrayList for a List type token, which is why the result can be treated as a
    // MutableList and appended to below.
    val aliases = gson.fromJson<MutableList<Alias>>(aliasesJson, object : TypeToken<List<Alias>>() {}.type)

    // Buscar el alias por deviceName
    val existingAlias = aliases.find { it.name == deviceName }

    // An existing entry is changed in place: its ip field receives the alias argument and its port
    // is overwritten, while its alias field stays as it was. A new entry stores the alias argument
    // in both ip and alias.
    if (existingAlias != null) {
        // Si el alias ya existe, se actualiza la IP y el puerto
        existingAlias.ip = alias
        existingAlias.port=port
    } else {
        // Si no existe, se agrega un nuevo alias
        val newAlias = Alias(
            name = deviceName,
            ip = alias,
            port = port,
            alias = alias
        )
        // The whole list is then serialized again, and apply() writes it to disk asynchronously.
        aliases.add(newAlias)
    }

    // Guardar la lista actualizada en SharedPreferences
    sharedPreferences.edit()
        .putString("aliases", gson.toJson(aliases))
        .apply()
}

/**
 * Runs one discovery with the chosen connection types and puts the result, with saved aliases
 * applied, into printers.
 */
fun scanNow(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    context: Context,
    printerDiscoveryManager: PrinterDiscoveryManager,
    msg: FloatingMessageState,
    scanBluetooth: MutableState<Boolean>,
    scanUsb: MutableState<Boolean>,
    scanEthernet: MutableState<Boolean>,
    printers: MutableState<List<PrinterInfo>>
) {
    // The flag is set before launching, so the very next frame already shows the scanning state.
    // The finally block below resets it on success, on error and on cancellation.
    isLoading.value = true
    coroutineScope.launch {
        try {
            // Saved configs are re-read on every scan, so aliases saved since the last scan are
            // applied to the new results.
            val printersKey = stringPreferencesKey("printers")
            val savedPrintersJson =
                getDataStore(context).data.first()[printersKey] ?: "[]"
            val savedPrinters =
                Gson().fromJson<List<PrinterRepository.PrinterConfig>>(
                    savedPrintersJson,
                    object : TypeToken<List<PrinterRepository.PrinterConfig>>() {}.type
                ) ?: emptyList()

            // The flags are read once here. Toggling a connection type while discovery runs does
            // not change this scan.
            val scanOptions = ScanOptions(
                bluetooth = scanBluetooth.value,
                usb = scanUsb.value,
                ethernet = scanEthernet.value
            )

            val discoveredPrinters =
                printerDiscoveryManager.getAllPrinters(scanOptions)
            // After discovery returns, the coroutine waits another 800 ms before publishing
            // results, so the scanning view stays up at least that long after the scan itself.
            delay(800)

            // Each discovered printer gets its alias from the first saved config with the same
            // address, or else from its own name. For example, a printer at address A named "X"
            // becomes "Caja" if A is saved as "Caja", and stays "X" otherwise. Any alias already
            // present on the discovered object is replaced either way.
            printers.value = discoveredPrinters.map { printer ->
                val savedConfig =
                    savedPrinters.find { it.ip == printer.address }
                printer.copy(
                    alias = savedConfig?.name ?: printer.name
                )
            }

            // The count is read after the assignment above, so it equals the number of printers
            // just published.
            msg.show(
                "Escaneo completado: ${printers.value.size} dispositivo(s) encontrado(s)",
                type = FloatingMessageType.Success
            )
        } catch (e: Exception) {
            // Any exception from DataStore, Gson or discovery ends up here. The printer list keeps
            // its previous value, because the assignment above was never reached.
            msg.show(
                "Error al buscar impresoras",
                type = FloatingMessageType.Error
            )
        } finally {
            // Resetting the flag here, and nowhere else, means the scanning panel can never stay
            // up after the coroutine ends, whichever way it ends.
            isLoading.value = false
        }
    }
}
