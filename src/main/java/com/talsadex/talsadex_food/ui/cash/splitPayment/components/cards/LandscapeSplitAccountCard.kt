/*
 * Draws one account of a split payment as a card for landscape screens, arranged in bands of two
 * equal-width columns: account header and selection beside the document type, customer search
 * beside the payment method, and totals beside the operation number, plus an optional product
 * table. The composable keeps no state of its own. Every value comes in as a parameter and every
 * edit goes out through a callback, so the card only changes once the caller passes the new values
 * back. The document type drives the customer handling: with "FACTURA" the client list, labels,
 * placeholder and empty message all switch to the RUC rule, and a selection is checked again
 * against that rule.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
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
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.formatQuantity
import com.talsadex.talsadex_food.ui.components.dropdown.SearchableDropdown
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.util.MoneySplitHelper

/**
 * LandscapeSplitAccountCard.kt
 *
 * Tarjeta de cuenta para landscape.
 * Organiza documento, cliente y metodo de pago en dos columnas.
 */
@Composable
fun LandscapeSplitAccountCard(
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
    onAddShow: () -> Unit
) {
    // Accounts 1 to 4 each get their own fixed background. Zero, negative numbers and anything
    // above 4 share the else color, so accounts 5 and 6 look the same.
    val cardColor = when (accountNumber) {
        1 -> Color(0xFFD8ECFF)
        2 -> Color(0xFFD7F5C8)
        3 -> Color(0xFFFFF1C7)
        4 -> Color(0xFFFFDAD6)
        else -> Color(0xFFE8DDFF)
    }
    // This is an exact, case-sensitive match against the literal the FACTURA button sends.
    // "BOLETA", "NOTA V.", an empty string or "factura" in lower case all count as not factura.
    val isFactura = documentType == "FACTURA"

    // Outside factura the full list is passed through unfiltered, including clients whose number
    // is null.
    val clientesFiltrados = if (isFactura) {
        // A null number fails because null?.length is null, not 11. Surrounding spaces are trimmed
        // first, so " 12345678901 " passes while a 10-character number is dropped. Only the length
        // is checked, not whether the characters are digits.
        clientes.filter { it.number?.trim()?.length == 11 }
    } else clientes

    // The placeholder and the empty message follow the same flag as the filter, so all three
    // switch together when the document type changes.
    val placeholderCliente = if (isFactura) "Buscar RUC de 11 dígitos..." else "Buscar cliente..."
    val mensajeVacio = if (isFactura) "Solo se permiten clientes con RUC de 11 dígitos" else "No se encontraron clientes"

    // The border is the only selection cue on the card itself: 3 dp in full primary when selected,
    // and 1 dp in primary at 35% alpha otherwise.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardColor
        ),
        border = androidx.compose.foundation.BorderStroke(
            if (isSelectedAccount) 3.dp else 1.dp,
            if (isSelectedAccount) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
        )
    ) {
        // The 12 dp inner padding and the 12 dp gaps separate the bands stacked below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // First band: account identity and selection on the left, document type on the right.
            // Weight 1f on both columns splits the width left after the 14 dp gap into equal
            // halves.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "Cuenta #$accountNumber",
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                        color = MaterialTheme.colorScheme.primary
                    )

                    // The button is disabled unless manual product mode is on, so onSelectAccount
                    // can only fire in that mode. It fills with primary when this account is
                    // selected and stays white otherwise.
                    OutlinedButton(
                        onClick = onSelectAccount,
                        enabled = isManualProductMode,
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = if (isSelectedAccount) MaterialTheme.colorScheme.primary else Color.White
                        ),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            if (isSelectedAccount) MaterialTheme.colorScheme.primary else Color.LightGray
                        )
                    ) {
                        // The icon content is chosen only from the selection flag.
                        LandscapeSplitAccountIcon(isSelectedAccount)
                    }
                }

                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "Tipo de documento",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The three buttons form one segmented control. Only the outer corners are
                    // rounded, the start of FACTURA and the end of NOTA V., and the middle button
                    // is square. Each button compares documentType to a different literal, so at
                    // most one shows as selected.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each button reports the same literal it compares against, so the value
                        // passed back makes exactly that button selected on the next pass.
                        DocumentTypeButton(
                            text = "FACTURA",
                            selected = documentType == "FACTURA",
                            shape = RoundedCornerShape(topStart = 6.dp, bottomStart = 6.dp)
                        ) { onDocumentTypeSelected("FACTURA") }

                        DocumentTypeButton(
                            text = "BOLETA",
                            selected = documentType == "BOLETA",
                            shape = RoundedCornerShape(0.dp)
                        ) { onDocumentTypeSelected("BOLETA") }

                        DocumentTypeButton(
                            text = "NOTA V.",
                            selected = documentType == "NOTA V.",
                            shape = RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp)
                        ) { onDocumentTypeSelected("NOTA V.") }
                    }
                }
            }

            // Second band: customer search on the left, payment method on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The dropdown and the add button share this half-width column. The dropdown takes
                // the room left after the 52 dp button and the 6 dp gap.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The dropdown receives the filtered list, so in factura mode clients
                        // without an 11-character number are not offered. The typed text, search
                        // and clear callbacks pass straight through, and the minimum search length
                        // of 3 is handed to the dropdown to apply.
                        SearchableDropdown(
                            modifier = Modifier.weight(1f),
                            label = if (isFactura) "Cliente RUC" else "Cliente",
                            value = customerText,
                            onValueChange = onCustomerTextChange,
                            placeholder = placeholderCliente,
                            items = clientesFiltrados,
                            itemTitle = { "${it.number} - ${it.name}" },
                            itemSubtitle = {
                                if (isFactura) "RUC válido para factura" else it.telephone
                            },
                            onItemSelected = { cliente ->
                                // En factura solo se aceptan clientes con RUC de 11 digitos
                                if (!isFactura || cliente.number?.trim()?.length == 11) {
                                    // A rejected pick calls nothing, so the caller's chosen
                                    // customer stays unchanged. Outside factura every client is
                                    // accepted.
                                    onCustomerSelected(cliente)
                                }
                            },
                            isLoading = isLoadingClientes,
                            minSearchLength = 3,
                            noDataText = mensajeVacio,
                            loadingText = "Buscando clientes...",
                            onSearch = onSearchCustomer,
                            onClear = onCustomerClear
                        )

                        // The round add button has a fixed 52 dp size. Clip comes before
                        // clickable, so the press indication is drawn inside the circle. Tapping
                        // only invokes onAddShow.
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF073F68), CircleShape)
                                .clickable(onClick = onAddShow),
                            contentAlignment = Alignment.Center
                        ) {
                            // The content description gives the icon-only button a spoken label
                            // for accessibility.
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "Añadir cliente",
                                tint = Color.White,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }

                // The right half holds only the payment selector, stretched to the column width.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The chosen method also decides, in the next band, whether an operation
                    // number is requested.
                    SelectorTarjeta(
                        label = "Método de pago",
                        selected = paymentMethod,
                        options = paymentMethods,
                        onSelected = onPaymentMethodSelected,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // Third band: totals on the left and, for non-cash payments, the operation number on
            // the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The "S/" prefix is fixed text. The number comes from
                    // MoneySplitHelper.formatMoney, so rounding and separators are decided there.
                    Text(
                        text = "S/ ${MoneySplitHelper.formatMoney(amount)}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // productsCount is a Double, so fractional quantities can reach this line.
                    // formatQuantity decides how they are written.
                    Text(
                        text = "${formatQuantity(productsCount)} producto(s)",
                        fontSize = 12.sp,
                        color = Color.Gray
                    )
                }

                // Every method other than "Efectivo", compared ignoring case, asks for an
                // operation number. That includes an empty method string.
                if (!paymentMethod.equals("Efectivo", ignoreCase = true)) {
                    TextFieldTarjeta(
                        value = operationNumber,
                        onValueChange = onOperationNumberChange,
                        label = "N° operación",
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // The spacer takes the same weight as the hidden field, so the totals column
                    // keeps half the width instead of growing.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }

            // The table is shown only while expanded. The amount and product count above stay
            // visible when it is collapsed.
            if (isProductsExpanded) {
                // Removals from the table are passed up unchanged through onRemoveProduct, and the
                // list only shrinks once the caller sends new products.
                AccountProductsTable(
                    products = products,
                    onRemoveProduct = onRemoveProduct
                )
            }
        }
    }
}
