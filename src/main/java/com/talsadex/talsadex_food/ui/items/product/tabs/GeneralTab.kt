/*
 * Edits the general fields of a product form. Every field reads from the ItemsForm passed in and
 * reports each edit as a whole new copy through onFormChange, so the caller owns the state and
 * this composable keeps none of its own. Selectors show a record's name or description but store
 * its id. The category, brand and warehouse ids are converted to strings first. When the lookup
 * tables change, an effect fills in the affectation, unit, warehouse and area fields that are
 * still unset.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.AffectationIgvTypes
import com.talsadex.talsadex_food.models.api.All_commercial_treatment
import com.talsadex.talsadex_food.models.api.Area
import com.talsadex.talsadex_food.models.api.Attribute_type
import com.talsadex.talsadex_food.models.api.Brands
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.Configuration
import com.talsadex.talsadex_food.models.api.Currency_types
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.models.api.Unit_types
import com.talsadex.talsadex_food.models.api.Warehouse
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

// ----------------------------------------------------
// GENERAL (datos del producto)
// ----------------------------------------------------
@Composable
fun GeneralTab(
    formState: ItemsForm,
    onFormChange: (ItemsForm) -> Unit,
    affectationIgvTypes: List<AffectationIgvTypes>,
    attributeTypes: List<Attribute_type>,
    brands: List<Brands>,
    categories: List<Categories>,
    currencyTypes: List<Currency_types>,
    unitTypes: List<Unit_types>,
    warehouses: List<Warehouse>,
    allCommercialTreatments: List<All_commercial_treatment>,
    configuration: Configuration,
    areas: List<Area>,
) {
    // Once the tables arrive, the selectors that have no choice yet take the first option (the
    // affectation "10", gravado, when listed), so a form filled only with the required fields
    // still carries a unit, an affectation, a warehouse and a production area.
    LaunchedEffect(affectationIgvTypes, unitTypes, warehouses, areas) {
        // Only empty fields are replaced, and a non-empty value is kept. For example, a
        // unit_type_id of null or "" becomes the first unit's id, and an area_id of 0 becomes the
        // first area's id. With an empty list the field stays "" or 0. The copy starts from the
        // formState of this composition. formState is not a key, so later edits do not rerun the
        // effect, but a new instance of any of the four lists does.
        onFormChange(
            formState.copy(
                sale_affectation_igv_type_id = formState.sale_affectation_igv_type_id.ifEmpty {
                    (affectationIgvTypes.find { it.id == "10" } ?: affectationIgvTypes.firstOrNull())?.id ?: ""
                },
                unit_type_id = formState.unit_type_id?.ifEmpty { null } ?: unitTypes.firstOrNull()?.id ?: "",
                warehouse_id = formState.warehouse_id.ifEmpty { warehouses.firstOrNull()?.id?.toString() ?: "" },
                area_id = if (formState.area_id != 0) formState.area_id else areas.firstOrNull()?.id ?: 0
            )
        )
    }

    // The form scrolls as a whole, and spacedBy puts 12 dp between every pair of fields.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Stored exactly as typed, with no trimming.
        TextFieldTarjeta(
            value = formState.internal_id,
            onValueChange = { onFormChange(formState.copy(internal_id = it)) },
            label = "Código interno",
            modifier = Modifier.fillMaxWidth()
        )
        // Same pattern as the code field: every keystroke sends a whole new copy of the form.
        TextFieldTarjeta(
            value = formState.description,
            onValueChange = { onFormChange(formState.copy(description = it)) },
            label = "Nombre del producto",
            modifier = Modifier.fillMaxWidth()
        )
        // category_id holds the id as a string, so the match compares id.toString(); a form with
        // no id or an unknown one shows the placeholder. A pick is resolved back by name, so with
        // two categories of the same name the first one's id is stored.
        SelectorTarjeta(
            label = "Categoría",
            selected = categories.find { it.id.toString() == formState.category_id }?.name ?: "Seleccione categoría",
            options = categories.map { it.name },
            onSelected = { name ->
                categories.find { it.name == name }?.let { onFormChange(formState.copy(category_id = it.id.toString())) }
            },
            icon = Icons.Default.Category,
            modifier = Modifier.fillMaxWidth()
        )
        // Brands follow the category pattern: a string id in the form, a lookup by name on
        // selection, and the first match wins when names repeat.
        SelectorTarjeta(
            label = "Marca",
            selected = brands.find { it.id.toString() == formState.brand_id }?.name ?: "Seleccione marca",
            options = brands.map { it.name },
            onSelected = { name ->
                brands.find { it.name == name }?.let { onFormChange(formState.copy(brand_id = it.id.toString())) }
            },
            icon = Icons.Default.LocalOffer,
            modifier = Modifier.fillMaxWidth()
        )
        // The two selectors share the row equally by weight, and the end padding on the first
        // leaves 8 dp between them.
        Row(modifier = Modifier.fillMaxWidth()) {
            // unit_type_id is compared directly because unit ids are already strings here, unlike
            // the category and brand ids.
            SelectorTarjeta(
                label = "Unidad",
                selected = unitTypes.find { it.id == formState.unit_type_id }?.description ?: "Seleccione unidad",
                options = unitTypes.map { it.description },
                onSelected = { description ->
                    unitTypes.find { it.description == description }?.let { onFormChange(formState.copy(unit_type_id = it.id)) }
                },
                icon = Icons.Default.Straighten,
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            // Unlike the other selectors, an unmatched currency shows the raw currency_type_id
            // instead of a placeholder. The effect above also never picks a default currency.
            SelectorTarjeta(
                label = "Moneda",
                selected = currencyTypes.find { it.id == formState.currency_type_id }?.description ?: formState.currency_type_id,
                options = currencyTypes.map { it.description },
                onSelected = { description ->
                    currencyTypes.find { it.description == description }?.let { onFormChange(formState.copy(currency_type_id = it.id)) }
                },
                icon = Icons.Default.AttachMoney,
                modifier = Modifier.weight(1f)
            )
        }
        // Shows the affectation chosen by the effect above: id "10" when the table lists it,
        // otherwise the first entry.
        SelectorTarjeta(
            label = "Afectación IGV (venta)",
            selected = affectationIgvTypes.find { it.id == formState.sale_affectation_igv_type_id }?.description ?: "Seleccione afectación",
            options = affectationIgvTypes.map { it.description },
            onSelected = { description ->
                affectationIgvTypes.find { it.description == description }?.let {
                    onFormChange(formState.copy(sale_affectation_igv_type_id = it.id))
                }
            },
            icon = Icons.Default.Receipt,
            modifier = Modifier.fillMaxWidth()
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            // The price is kept as raw text. KeyboardType.Number only picks the keyboard, so
            // letters or a comma can still be stored.
            TextFieldTarjeta(
                value = formState.sale_unit_price,
                onValueChange = { onFormChange(formState.copy(sale_unit_price = it)) },
                label = "Precio de venta",
                placeholder = "0.00",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            // Also stored as text, so an empty field stays "" in the form.
            TextFieldTarjeta(
                value = formState.stock_min,
                onValueChange = { onFormChange(formState.copy(stock_min = it)) },
                label = "Stock mínimo",
                placeholder = "0",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f)
            )
        }
        // Warehouse ids are numbers turned into strings, matching the string form the effect above
        // writes.
        SelectorTarjeta(
            label = "Almacén",
            selected = warehouses.find { it.id.toString() == formState.warehouse_id }?.description ?: "Seleccione almacén",
            options = warehouses.map { it.description },
            onSelected = { description ->
                warehouses.find { it.description == description }?.let { onFormChange(formState.copy(warehouse_id = it.id.toString())) }
            },
            icon = Icons.Default.Warehouse,
            modifier = Modifier.fillMaxWidth()
        )
        // area_id is an Int where 0 means no area, which the effect above replaces when areas are
        // listed; picking a description stores that area's id.
        SelectorTarjeta(
            label = "Área de preparación",
            selected = areas.find { it.id == formState.area_id }?.description ?: "Seleccione área",
            options = areas.map { it.description },
            onSelected = { description ->
                areas.find { it.description == description }?.let { onFormChange(formState.copy(area_id = it.id)) }
            },
            icon = Icons.Default.Restaurant,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
