/*
 * Draws a centred column with a lock icon, a heading, an explanation and one button, and keeps no
 * state of its own. All the work happens in the button's click handler, which runs three clearing
 * steps and then one navigation, in that order.
 */
package com.talsadex.talsadex_food.ui.suspended

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.talsadex.talsadex_food.MyApp
import com.talsadex.talsadex_food.util.clearFqdn
import com.talsadex.talsadex_food.util.clearLoginSessionForTenantChange

/**
 * Shown when the licence check refuses the saved domain. "Cerrar sesión" ends the session, forgets
 * the domain and the socket, and goes to the domain screen.
 */
@Composable
fun SuspendedScreen(navController: NavController) {
    // Captured during composition so that the click lambda, which runs later outside composition,
    // can still reach preferences and the Application object.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Default.Lock,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(64.dp)
        )
        Text(
            text = "Sistema suspendido o bloqueado",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = "El acceso a este dominio no está autorizado. Comuníquese con su proveedor o configure otro dominio.",
            textAlign = TextAlign.Center
        )
        Button(
            onClick = {
                clearLoginSessionForTenantChange(context)
                clearFqdn(context)
                (context.applicationContext as? MyApp)?.clearSocketSession()
                navController.navigate("mainScreen") {
                    // popUpTo(0) with inclusive = true is the usual Navigation idiom for emptying
                    // the whole back stack before "mainScreen" is added, so Back does not lead to
                    // this screen or to another screen of the ended session.
                    popUpTo(0) { inclusive = true }
                }
            },
            content = `ComposableSingletons$SuspendedKt`.`lambda-1`
        )
    }
}
