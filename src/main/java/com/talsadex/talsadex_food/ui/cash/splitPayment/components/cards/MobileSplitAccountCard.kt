/*
 * Draws one account's card for the mobile split-payment screen. It is stateless: every value shown
 * comes in as a parameter, and every user action goes back through a callback, so the caller owns
 * all state and recomposes the card with new values. The document type string drives much of the
 * card. When it is "FACTURA", the customer list is filtered, and the label, placeholder, empty
 * message and item subtitle change, and selection is checked again. Below the header come the
 * document type buttons, a customer search with an add button, a payment method selector, an
 * operation number field for non-cash methods and, only when expanded, the account's product
 * table.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.buttons.DocumentTypeButton
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.tables.AccountProductsTable
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.mobileFormatQuantity
import com.talsadex.talsadex_food.ui.components.dropdown.SearchableDropdown
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.util.MoneySplitHelper

/**
 * Shows one account of a split payment: its number, total amount, product count, document type,
 * customer, payment method and products. The caller must pass the current values back in after
 * each callback for the card to reflect the change.
 */
@Composable
fun MobileSplitAccountCard(
    accountNumber: Int,
    customerText: String,
    persons: Persons?,
    clientes: List<Persons>,
    isLoadingClientes: Boolean,
    onCustomerTextChange: (String) -> Unit,
    onSearchCustomer: (String) -> Unit,
    onCustomerSelected: (Persons) -> Unit,
    onCustomerClear: () -> Unit,
    paymentMethod: String,
    paymentMethods: List<String>,
    onPaymentMethodSelected: (String) -> Unit,
    operationNumber: String,
    onOperationNumberChange: (String) -> Unit,
    documentType: String,
    onDocumentTypeSelected: (String) -> Unit,
    amount: Double,
    products: List<LocalOrden>,
    productsCount: Double,
    isManualProductMode: Boolean,
    isSelectedAccount: Boolean,
    isProductsExpanded: Boolean,
    onSelectAccount: () -> Unit,
    onRemoveProduct: (Int) -> Unit,
    onAddShow : () -> Unit
) {
    // Five background colors, indexed by account number minus one, so each of the first five
    // accounts gets its own tint.
    val cardColors = listOf(
        Color(0xFFD8ECFF), // Azul claro
        Color(0xFFD7F5C8), // Verde claro
        Color(0xFFFFF1C7), // Amarillo claro
        Color(0xFFFFDAD6), // Rosa claro
        Color(0xFFE8DDFF)  // Púrpura claro
    )
    // Account 1 takes index 0 (light blue) and account 5 takes index 4. Account 6, account 0 or a
    // negative number falls outside the list, so getOrElse returns the last color instead of
    // throwing.
    val cardColor = cardColors.getOrElse(accountNumber - 1) { cardColors.last() }

    // Filtrar clientes según el tipo de documento
    val filteredClientes = if (documentType == "FACTURA") {
        // Keeps only people whose trimmed number is exactly 11 characters long; for example "
        // 20123456789 " is kept. A null number yields null, which is not equal to 11, so that
        // person is dropped. Only the length is checked, not that the characters are digits.
        clientes.filter { persona ->
            persona.number?.trim()?.length == 11
        }
    } else {
        // Other document types show every customer the caller supplied, unfiltered.
        clientes
    }
    // Placeholder según el tipo de documento
    val placeholderText = if (documentType == "FACTURA") {
        "Buscar RUC de 11 dígitos..."
    } else {
        "Buscar cliente..."
    }
    // Empty message según el tipo de documento
    val emptyMessage = if (documentType == "FACTURA") {
        "Solo se permiten clientes con RUC de 11 dígitos"
    } else {
        "No se encontraron clientes"
    }
    // The same shape is used for the shadow and the card, so the shadow follows the 12dp rounded
    // corners.
    val shape = RoundedCornerShape(12.dp)
    val elevation = 5.dp
    // The selected account gets a 3dp full-opacity primary border. The others get a 1dp border at
    // 35% alpha, so the chosen account stands out in the list.
    val borderWidth = if (isSelectedAccount) 3.dp else 1.dp
    val borderColor = if (isSelectedAccount)
        MaterialTheme.colorScheme.primary
    else
        MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
    // The shadow modifier is applied before the card draws its own shape, with clip set to false
    // so the shadow only draws and does not clip the card's content.
    Card(
        modifier = Modifier.Companion.fillMaxWidth()
            .shadow(elevation, shape, clip = false),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = cardColor),
        border = BorderStroke(borderWidth, borderColor)
    ) {
        Column(
            modifier = Modifier.Companion.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Header con número de cuenta
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column (
                    verticalArrangement = Arrangement.Top
                ){
                    Text(
                        text = "Cuenta #$accountNumber",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 17.sp
                    )
                    // The amount is formatted by MoneySplitHelper and prefixed with the "S/ "
                    // currency label.
                    Text(
                        text = "S/ ${MoneySplitHelper.formatMoney(amount)}",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp
                    )
                    // The product count is a Double, so it is passed through mobileFormatQuantity
                    // before the "producto(s)" suffix is added.
                    Text(
                        text = "${mobileFormatQuantity(productsCount)} producto(s)",
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }

                // Filled primary when this account is selected, white otherwise, so the
                // shopping-bag button shows which account is active.
                val color = if (isSelectedAccount)
                    MaterialTheme.colorScheme.primary
                else
                    Color.White

                // The outline of the shopping-bag button matches the fill when selected, and is
                // light gray otherwise.
                val borderColor2 = if (isSelectedAccount)
                    MaterialTheme.colorScheme.primary
                else
                    Color.LightGray
                // Enabled only in manual product mode, so outside that mode a tap cannot change
                // which account is selected.
                OutlinedButton(
                    onClick = onSelectAccount,
                    modifier = Modifier.Companion,
                    enabled = isManualProductMode,
                    shape = RoundedCornerShape(6.dp),
                    border = BorderStroke(1.dp, borderColor2),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = color)
                ) {
                    // The icon turns white on the primary fill when selected, keeping it visible.
                    // When not selected it is gray on white.
                    Icon(
                        imageVector = Icons.Default.ShoppingBag ,
                        contentDescription = "Productos de cuenta",
                        tint = if (isSelectedAccount) Color.White else Color.Gray
                    )
                }
            }

            // Selector de tipo de documento
            Text(
                text = "Tipo de documento",
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp
            )

            // Three equal-weight buttons form a segmented control. Only the outer corners are
            // rounded: the left corners of the first, none of the middle, and the right corners of
            // the last.
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                DocumentTypeButton(
                    modifier = Modifier.Companion.weight(1f),
                    text = "FACTURA",
                    selected = documentType == "FACTURA", shape =
                        RoundedCornerShape(
                            topStart = 6.dp, bottomStart = 6.dp, topEnd = 0.dp, bottomEnd = 0.dp
                        )
                ) {
                    // Each button passes a literal string. The comparisons for FACTURA, BOLETA and
                    // NOTA V. in this card are exact and case-sensitive, so these literals and the
                    // value the caller passes back must match them character for character.
                    onDocumentTypeSelected("FACTURA")
                }
                // BOLETA sits in the middle with square corners, so the three buttons join without
                // gaps in their outlines.
                DocumentTypeButton(
                    modifier = Modifier.Companion.weight(1f),
                    text = "BOLETA", shape = RoundedCornerShape(0.dp), selected = documentType == "BOLETA",
                                     onClick = {
                        onDocumentTypeSelected("BOLETA")
                    })
                DocumentTypeButton(
                    modifier = Modifier.Companion.weight(1f),
                    text = "NOTA V.", shape =
                        RoundedCornerShape(
                            topStart = 0.dp, bottomStart = 0.dp, topEnd = 6.dp, bottomEnd = 6.dp
                        ), selected = documentType == "NOTA V.",
                    onClick = {
                        onDocumentTypeSelected("NOTA V.")
                    })
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.Companion.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Receives the filtered list, so in FACTURA mode only 11-character numbers appear.
                // Typing and searching are still delegated to the caller's callbacks, which fill
                // the clientes list.
                SearchableDropdown(
                    modifier = Modifier.Companion.weight(1f),
                    value = customerText,
                    onValueChange = onCustomerTextChange,
                    label = if (documentType == "FACTURA") "Cliente RUC" else "Cliente",
                    placeholder = placeholderText,
                    items = filteredClientes, // Usar lista filtrada
                    itemTitle = { it.number + " - " + it.name },
                    itemSubtitle = { persona ->
                        if (documentType == "FACTURA") {
                            "RUC válido para factura"
                        } else {
                            // Outside FACTURA mode the subtitle shows the person's telephone in
                            // place of the fixed RUC note.
                            persona.telephone
                        }
                    },
                    onItemSelected = { client ->
                        if (documentType == "FACTURA") {
                            // Verificación adicional para factura
                            if (client.number?.trim()?.length == 11) {
                                // In FACTURA mode the length is checked again at selection. A
                                // customer whose trimmed number is not 11 characters is ignored
                                // silently, and onCustomerSelected is never called.
                                onCustomerSelected(client)
                            }
                        } else {
                            // Para boleta o nota, permitir cualquier cliente
                            onCustomerSelected(client)
                        }
                    },
                    isLoading = isLoadingClientes,
                    onSearch = onSearchCustomer,
                    onClear = onCustomerClear,
                    noDataText = emptyMessage,
                    loadingText = "Buscando clientes..."
                )
                // The 50dp circular add button. The clip comes before background and clickable, so
                // both the fill and the touch ripple stay inside the circle. A tap only calls
                // onAddShow and leaves showing any form to the caller.
                Box(
                    modifier = Modifier.Companion
                        .size(50.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF073F68), CircleShape)
                        .clickable {
                            onAddShow()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        modifier = Modifier.Companion.size(24.dp),
                        imageVector = Icons.Default.Add,
                        contentDescription = "Añadir cliente",
                        tint = Color.White
                    )
                }
            }

            // Selector de método de pago
            SelectorTarjeta(
                label = "Método de pago",
                selected = paymentMethod,
                onSelected = onPaymentMethodSelected,
                options = paymentMethods,
                modifier = Modifier.Companion.fillMaxWidth()
            )

            // Número de operación
            if (!paymentMethod.equals("Efectivo", ignoreCase = true)) {
                // Shown for any payment method except "Efectivo", compared ignoring case, so
                // "EFECTIVO" also hides it. Hiding the field does not clear operationNumber,
                // because this card never calls onOperationNumberChange itself.
                TextFieldTarjeta(
                    value = operationNumber,
                    onValueChange = onOperationNumberChange,
                    label = "N° operación",
                    modifier = Modifier.Companion.fillMaxWidth()
                )
            }
            //Tabla de Productos
            if (isProductsExpanded) {
                // The products table is built only while isProductsExpanded is true. The index it
                // reports for a removal is passed to onRemoveProduct unchanged, so it refers to a
                // position in the products list given here.
                AccountProductsTable(
                    products = products,
                    onRemoveProduct = { index ->
                        onRemoveProduct(index)
                    }
                )
            }
        }
    }
}
