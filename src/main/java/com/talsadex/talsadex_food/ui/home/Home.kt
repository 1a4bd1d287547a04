/*
 * Builds the home screen: a header with the company logo and name, the user label and a live
 * latency indicator, then a three-column grid of module shortcuts, then the footer. HomeScreen
 * stacks HeaderSection, MenuGrid and AppFooter in one column. HeaderSection loads the company
 * through CompaniesViewModel with the token and fqdn saved on the device, and polls pingServer
 * every two seconds through a main-thread Handler, feeding the result to PingIndicator. MenuGrid
 * keeps the tapped title as state, and a keyed effect turns that title into a route after a short
 * pause, then clears it; MenuItemCard animates its colors from that selection.
 */
package com.talsadex.talsadex_food.ui.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.List as ListIcon
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.NetworkWifi3Bar
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.SignalWifi4Bar
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.ui.components.footer.AppFooter
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import kotlinx.coroutines.delay
import java.net.InetAddress

/**
 * Each title in items doubles as the key MenuGrid matches to choose a route, so renaming a label
 * here needs the same change in MenuGrid's when, or the tile stops navigating. The same model
 * instance is passed to the header, which observes the company from it.
 */
@Composable
fun HomeScreen(
    username: String = "Juan",
    navController: NavController,
    model: CompaniesViewModel = viewModel()
) {
    // Lista de ítems del menú con sus respectivos íconos
    val items = listOf(
        MenuItem("Caja", iconVector = Icons.Default.PointOfSale),
        MenuItem("Comprobantes", iconType = IconType.DrawableResource(R.drawable.cpe)),
        MenuItem("Listado CPE", iconVector = Icons.Default.ListIcon),
        MenuItem("Créditos", iconVector = Icons.Default.CreditCard),
        MenuItem("Compras", iconVector = Icons.Default.ShoppingBag),
        MenuItem("Guía de Remisión", iconVector = Icons.Default.LocalShipping),
        MenuItem("Contabilidad", iconVector = Icons.Default.Calculate),
        MenuItem("Reportes", iconVector = Icons.Default.BarChart),
        MenuItem("Inventario", iconVector = Icons.Default.Inventory),
        MenuItem("Mantenimiento", iconVector = Icons.Default.Build),
        MenuItem("Impresora", iconVector = Icons.Default.Print),
        MenuItem("Cerrar Sesión", iconVector = Icons.Default.PowerSettingsNew, isLogout = true)
    )

    // Contenedor principal
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
    ) {
        // Encabezado con logo e info del usuario
        HeaderSection(
            username = username,
            companiesViewModel = model
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Grilla de accesos
        MenuGrid(
            menuItems = items,
            navController = navController,
            modifier = Modifier.weight(1f) // Llena el espacio restante
        )

        // Pie de página
        AppFooter(
            navController = navController
        )
    }
}

/**
 * Draws the two header bands and owns two side jobs that last while it is composed: a one-time
 * company load and a repeating ping whose result is held in local state.
 */
@Composable
fun HeaderSection(
    username: String,
    companiesViewModel: CompaniesViewModel
) {
    val context = LocalContext.current

    // Null until the LiveData emits, so the logo URL and the trade name both need null handling
    // until the company arrives.
    val company by companiesViewModel.company.observeAsState()
    val savedFqdn = getSavedFqdn(context)

    // Keyed on Unit, so the company request runs once each time the header enters composition, not
    // on every recomposition; if the token or fqdn is missing it only logs, company stays null and
    // the title keeps showing "Cargando...".
    LaunchedEffect(Unit) {
        val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .getString("token", null)

        val fqdn = getSavedFqdn(context)
        // Only whether a token exists is logged, not its value.
        Log.d("HeaderSection", "Token obtenido en LaunchedEffect: ${!token.isNullOrEmpty()}")

        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            companiesViewModel.recordCompanies(token, fqdn)
        } else {
            Log.e("HeaderSection", "Token o fqdn no encontrado o vacío en LaunchedEffect")
        }
    }

    // Holds the latest (latency, status) pair; it stays null until the first ping thread finishes,
    // and PingIndicator shows null as a gray "Sin conexión".
    var pingResult by remember { mutableStateOf<Pair<Int?, String>?>(null) }
    // Remembered so the Handler that posts the runnable is the same one whose callbacks are
    // removed on dispose.
    val handler = remember { Handler(Looper.getMainLooper()) }

    // Ping cada 2 segundos sin pausar
    val runnable = remember {
        // One remembered instance is needed because removeCallbacks only cancels the exact
        // Runnable object that was posted.
        object : Runnable {
            override fun run() {
                // pingServer can block for about two seconds, so it runs on its own thread rather
                // than on the main looper the Handler uses.
                Thread {
                    // Uses the host from the system property when it is set, otherwise the fixed
                    // fallback.
                    val result = pingServer(System.getProperty("talsadex.ping.host") ?: "203.0.113.10")
                    pingResult = result
                }.start()
                // Rescheduling happens right away instead of after the ping returns, so a slow
                // ping can overlap the next one and pingResult ends up holding whichever thread
                // finishes last.
                handler.postDelayed(this, 2000)
            }
        }
    }

    LaunchedEffect(Unit) {
        // Posting once starts the loop; each run then schedules the next.
        handler.post(runnable)
    }

    DisposableEffect(Unit) {
        onDispose {
            // Removing the pending callback stops further rescheduling when the header leaves
            // composition; a ping thread already started still runs to its end.
            handler.removeCallbacks(runnable)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 0.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Logo principal
            Box(
                modifier = Modifier
                    .weight(0.6f)
                    .padding(start = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The 7:3 aspect ratio with FillBounds stretches the logo to fill that box
                // exactly, whatever the image's own proportions.
                AsyncImage(
                    model = "https://${savedFqdn}/storage/uploads/logos/${company?.logo}",
                    contentDescription = "Logo Empresa",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(7f / 3f)
                        .clip(RoundedCornerShape(8.dp)), // Opcional: esquinas suaves
                    contentScale = ContentScale.FillBounds
                )

                // Runs each time this box recomposes, so it logs the URL repeatedly, not just
                // once.
                Log.d("HeaderSection", "Logo URL: https://${savedFqdn}/storage/uploads/logos/${company?.logo}")
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Nombre de la empresa
            Text(
                text = company?.trade_name ?: "Cargando...",
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }

        // Usuario y ping alineados a izquierda y derecha
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Usuario a la izquierda
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), CircleShape)
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = "Usuario",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                Spacer(modifier = Modifier.width(12.dp))

                Column {
                    Text(
                        text = "$username - Administrador",
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Ping y conexión a la derecha
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the latency part of the pair affects what PingIndicator shows.
                PingIndicator(pingResult)
            }
        }

    }

}

/**
 * Only the latency from the pair is used; the status string is dropped, so "Conectado" or a
 * network error message never reaches the screen.
 */
@Composable
fun PingIndicator(pingResult: Pair<Int?, String>?, modifier: Modifier = Modifier) {
    val (pingMs, _) = pingResult ?: (null to "Verificando...")

    // Color e icono según latencia / estado
    val (signalColor, icon) = when {
        // Bands are half-open: 99 ms is green, 100 and 199 ms are amber, 200 ms and above is red,
        // and no measurement is gray.
        pingMs == null -> Color.Gray to Icons.Filled.SignalWifiOff
        pingMs < 100   -> Color(0xFF4CAF50) to Icons.Filled.SignalWifi4Bar
        pingMs < 200   -> Color(0xFFFFC107) to Icons.Filled.NetworkWifi3Bar
        else           -> Color(0xFFF44336) to Icons.Filled.SignalWifiBad
    }

    // Texto a mostrar junto al ícono
    val displayText = when {
        // An unreachable host, an exception and "not measured yet" all reach here as null and look
        // the same.
        pingMs == null -> "Sin conexión"
        else           -> "$pingMs ms"
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Estado de conexión",
                modifier = Modifier.size(24.dp),
                tint = signalColor
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The text is gray when there is no value and black otherwise, whatever the icon
            // color.
            Text(
                text = displayText,
                color = if (pingMs == null) Color.Gray else Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}


/**
 * Blocking helper, so it is called off the main thread. The measured time covers name resolution
 * plus the reachability check, not only the round trip: starting at 1000 ms and finishing at 1085
 * ms gives 85, which PingIndicator shows as green. An unreachable host gives null with "Sin
 * conexión", and any thrown exception is caught and turned into null with its message.
 */
internal fun pingServer(ipAddress: String): Pair<Int?, String> {
    return try {
        val startTime = System.currentTimeMillis()
        val inet = InetAddress.getByName(ipAddress)
        // With a 2000 ms timeout, a host that does not answer takes about two seconds to come back
        // as unreachable.
        val isReachable = inet.isReachable(2000) // timeout 2000 ms

        if (isReachable) {
            val pingTime = (System.currentTimeMillis() - startTime).toInt()
            Pair(pingTime, "Conectado")
        } else {
            Pair(null, "Sin conexión")
        }
    } catch (e: Exception) {
        // Lookup failures or other errors never propagate; the caller always gets a pair back.
        Pair(null, "Error de red ${e.message}")
    }
}



/**
 * Taps only set selectedItem; the actual navigation happens in the LaunchedEffect below, so the
 * card can show its selected color before the screen changes.
 */
@Composable
fun MenuGrid(menuItems: List<MenuItem>, navController: NavController, modifier: Modifier = Modifier) {

    // Guarda el ítem seleccionado (si hay alguno)
    val selectedItem = remember { mutableStateOf<String?>(null) }

    // Lanza una acción de navegación cuando se selecciona un ítem
    LaunchedEffect(selectedItem.value) {
        // Relaunches whenever the selected title changes; when it is reset to null the new run
        // finds nothing and exits, and a tap during the 150 ms pause restarts the effect with the
        // new title.
        selectedItem.value?.let { selectedTitle ->
            delay(150) // breve espera antes de navegar

            // Matching is by exact title text; a title with no branch here does nothing but is
            // still cleared below.
            when (selectedTitle) {
                "Compras" -> navController.navigate("purchases")
                "Comprobantes" -> navController.navigate("documents")
                "Listado CPE" -> navController.navigate("invoices")
                "Créditos" -> navController.navigate("credits")
                "Guía de Remisión" -> navController.navigate("dispatches")
                "Reportes" -> navController.navigate("reports")
                "Caja" -> navController.navigate("cashes")
                "Inventario" -> navController.navigate("items")
                "Contabilidad" -> navController.navigate("acountings")
                "Mantenimiento" -> navController.navigate("maintences")
                "Impresora" -> navController.navigate("print")
                "Cerrar Sesión" -> {
                    navController.navigate("loginScreen") {
                        // Pops the back stack before showing the login screen, so Back does not
                        // return to the home menu after logging out.
                        popUpTo(0)
                    }
                }
            }

            // Reinicia el ítem seleccionado para permitir nuevos clics
            selectedItem.value = null
        }
    }

    // Muestra los íconos del menú en tres columnas
    LazyVerticalGrid(
        columns = GridCells.Fixed(3), // 3 columnas
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp)
    ) {
        // At most one card is highlighted at a time, since selection is a single nullable title
        // compared against each item.
        items(menuItems) { item ->
            val isSelected = selectedItem.value == item.title // verifica si fue presionado

            // Tarjeta del ítem
            MenuItemCard(
                item = item,
                isSelected = isSelected,
                onClick = { selectedItem.value = item.title } // marca como seleccionado
            )
        }
    }
}

/**
 * Both colors animate toward their targets, so selecting or clearing a card fades between white
 * and the primary color. Logout tiles use red for the icon and title whenever they are not
 * selected.
 */
@Composable
fun MenuItemCard(item: MenuItem, isSelected: Boolean = false, onClick: () -> Unit) {
    // Color animado de fondo
    val backgroundColor by animateColorAsState(
        targetValue = if (isSelected) MaterialTheme.colorScheme.primary else Color.White
    )

    // Color animado del ícono
    val contentColor by animateColorAsState(
        targetValue =
            if (isSelected) Color.White
            else if (item.isLogout) Color.Red
            else MaterialTheme.colorScheme.primary
    )

    // Contenedor del ítem
    Column(
        modifier = Modifier
            .padding(8.dp)
            .clickable { onClick() }
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fondo animado alrededor del ícono
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(backgroundColor)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // A drawable resource takes priority when an item has both icon kinds; an item with
            // neither leaves the box empty.
            when {
                // Si se definió un recurso drawable (ícono personalizado)
                item.iconType != null && item.iconType is IconType.DrawableResource -> {
                    Icon(
                        painter = painterResource(id = item.iconType.resId),
                        contentDescription = item.title,
                        modifier = Modifier.size(32.dp),
                        tint = contentColor
                    )
                }

                // Si se definió un vector (ícono de Material)
                item.iconVector != null -> {
                    Icon(
                        imageVector = item.iconVector,
                        contentDescription = item.title,
                        modifier = Modifier.size(32.dp),
                        tint = contentColor
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Título del ítem
        AutoScrollingTextSimple(
            text = item.title,
            modifier = Modifier
                .fillMaxWidth()
                .height(25.dp),
            color = if(item.isLogout) Color.Red else MaterialTheme.colorScheme.onBackground,
            fontSize = 14.sp
        )
    }
}
