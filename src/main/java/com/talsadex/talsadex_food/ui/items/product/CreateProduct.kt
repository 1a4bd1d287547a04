/*
 * Builds the product-creation screen: it keeps one ItemsForm in Compose state, loads the lookup
 * tables (categories, brands, units, warehouses and so on) once on entry, and shows the form split
 * across tabs in a horizontal pager. Every tab receives the current form and hands back a whole
 * replaced form through its callback, so the remembered state is the single source the save button
 * reads. The tab bar and pager are kept in step by two effects that each react to the other's
 * change. Saving first runs the required-field check, then passes every form field to
 * ItemsSaveViewModel.saveItems and leaves the screen only when the callback reports success. The
 * file also holds a standalone header composable and a labelled numeric text field.
 */
package com.talsadex.talsadex_food.ui.items.product

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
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
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.toggleButton.ProductCreationTabs
import com.talsadex.talsadex_food.ui.items.product.tabs.GeneralTab
import com.talsadex.talsadex_food.ui.items.product.tabs.PriceListTab
import com.talsadex.talsadex_food.ui.items.product.tabs.PriceQuantityRangeTab
import com.talsadex.talsadex_food.ui.items.product.tabs.PricesRangePricePolicyTab
import com.talsadex.talsadex_food.ui.items.product.tabs.PurchasesTab
import com.talsadex.talsadex_food.ui.items.product.tabs.WarehouseTab
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.ItemsSaveViewModel

@Composable
fun CreateProductScreen(
    navController: NavController,
    model: ItemTablesViewModel = viewModel(),
    token: String
) {
    // The form lives in remember, so it survives recomposition but not leaving composition; tabs
    // never mutate it in place but assign a new ItemsForm, which is what triggers recomposition.
    // The initial values here are blanks, so the required-field check fails until the user fills
    // internal_id, description, category_id and sale_unit_price.
    var formState = remember {
        mutableStateOf(
            ItemsForm(
                categoria_madera = emptyList(),
                area_id = 0,
                item_price_ranges = emptyList(),
                internal_id = "",
                subject_to_detraction = "0",
                description = "",
                category_id = "",
                sale_unit_price = "",
                item_unit_types = emptyList(),
                unit_type_id = "",
                color_sizes = emptyList(),
                attributes = emptyList()
            )
        )
    }

    val context = LocalContext.current

    // Estado compartido para manejar el tab seleccionado
    val selectedTab = remember { mutableStateOf("General") }

    // Los tabs se determinan reactivamente según si hay item_unit_types
    val tabs = remember(formState.value.item_unit_types) {
        // The order of this list is the page order of the pager, and labels double as the keys
        // matched in the page dispatch below, so renaming one here means renaming it there too.
        // Because remember is keyed on item_unit_types, the list is rebuilt whenever that list
        // changes: with no unit types there are 5 pages, and adding one unit type makes 6, with
        // "Políticas de Precios" as page index 5.
        val baseTabs = mutableListOf("General", "Almacenes", "Lista de Precios", "Rangos", "Compras")
        // Si hay tipos de unidad, se agrega la pestaña de políticas de precios
        if (formState.value.item_unit_types.isNotEmpty()) {
            baseTabs.add("Políticas de Precios")
        }
        baseTabs
    }

    val itemTablesViewModel: ItemTablesViewModel = viewModel()
    val itemsSaveViewModel: ItemsSaveViewModel = viewModel()

    // Obtener datos del ViewModel
    val stateTables = itemTablesViewModel.itemTables.observeAsState()

    // Obtener el token desde SharedPreferences.
    // Primero, verificamos si se quedó guardado en SharedPreferences.
    val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // This read runs on every recomposition, so the token handed to saveItems is whatever
    // SharedPreferences holds at the time of the last recomposition, not the composable's token
    // parameter.
    val spToken = sharedPref.getString("token", null)

    // changedToken may be null when nothing is stored; the save call turns that into an empty
    // string rather than blocking the save.
    val changedToken = spToken

// Disparar la llamada al API dentro de un LaunchedEffect.
    LaunchedEffect(Unit) {

        // LaunchedEffect(Unit) runs once when the screen enters composition, so the lookup tables
        // are fetched a single time and are not refetched when the token or form changes
        // afterwards.
        val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPref.getString("token", null)
        val fqdn = getSavedFqdn(context)
        // Only whether a token exists is logged, never the token value itself.
        Log.d("category", "Token obtenido en LaunchedEffect: ${!token.isNullOrEmpty()}")
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            // The result arrives through the itemTables LiveData observed above; until it does,
            // every lookup list below is empty and the tabs render with no options.
            itemTablesViewModel.RecordsItemsTables(token, fqdn)
        } else {
            // When either value is missing no request is made, so the screen stays with empty
            // lookup lists and only this log line records it.
            Log.e("itemtables", "Token o FQDN no encontrado o vacío en LaunchedEffect")
        }
    }

    // A separate one-shot effect prepares the save view model with the same saved FQDN; it runs
    // independently of the table fetch, and when the FQDN is null or empty nothing is initialized.
    LaunchedEffect(Unit){
        val fqdn = getSavedFqdn(context)
        if(!fqdn.isNullOrEmpty()){
            itemsSaveViewModel.initializeApiService(fqdn)
        }
    }
    // Extraer los datos del estado
    val affectationIgvTypes =
        stateTables.value?.affectation_igv_types ?: emptyList<AffectationIgvTypes>()
    // Each lookup falls back to an empty typed list while stateTables is still null or the field
    // is absent, so the tabs can always iterate their options without null checks.
    val allCommercialTreatments =
        stateTables.value?.all_commercial_treatments ?: emptyList<All_commercial_treatment>()
    val attributeTypes = stateTables.value?.attribute_types ?: emptyList<Attribute_type>()
    val brands = stateTables.value?.brands ?: emptyList<Brands>()
    val categoria_madera =
        stateTables.value?.categoria_madera ?: emptyList()
    val categories = stateTables.value?.categories ?: emptyList<Categories>()
    val currencyTypes = stateTables.value?.currency_types ?: emptyList<Currency_types>()
    val unitTypes = stateTables.value?.unit_types ?: emptyList<Unit_types>()
    val warehouses = stateTables.value?.warehouses ?: emptyList<Warehouse>()
    val areas = stateTables.value?.areas ?: emptyList<Area>()
    val configurationState = stateTables.value?.configuration
    // The safe cast yields null when configuration is missing or of another type; the General tab
    // then receives a default Configuration() instead.
    val configuration = configurationState as? Configuration

    // pageCount is a lambda that reads tabs.size, so the pager grows from 5 to 6 pages as soon as
    // the tabs list gains the price-policy entry.
    val pagerState = rememberPagerState(
        pageCount = { tabs.size }
    )

    // Sincroniza el tab con el pager
    LaunchedEffect(pagerState.settledPage) {
        // The bound check matters when the tabs list shrinks: if the user sits on page 5 and the
        // unit types are cleared, settledPage can briefly point past the new 5-entry list, and
        // indexing would throw.
        if (pagerState.settledPage < tabs.size) {
            selectedTab.value = tabs[pagerState.settledPage]
        }
    }

    // Sincroniza el pager con el tab seleccionado
    LaunchedEffect(selectedTab.value) {
        // The two effects form a loop that settles: tapping a tab sets selectedTab, this effect
        // scrolls the pager, the pager settles and the effect above writes the same label back,
        // which is an unchanged key and starts nothing new. The currentPage check skips a scroll
        // when the pager is already on that page, e.g. after a swipe set the tab.
        val tabIndex = tabs.indexOf(selectedTab.value)
        if (tabIndex != -1 && tabIndex != pagerState.currentPage) {
            pagerState.animateScrollToPage(tabIndex)
        }
    }

    // The column stacks header, tab bar, the pager weighted to take all remaining height, and the
    // save button pinned at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
    ) {
        // Header
        AppHeader(
            title = "Crear Producto",
            icon = Icons.Default.Add,
            onClose = {
                navController.popBackStack()
            }
        )



        // Tabs
        ProductCreationTabs(
            tabList = tabs,
            selectedTab = selectedTab.value,
            onTabSelected = { tab -> selectedTab.value = tab },
            pagerState = pagerState
        )

        // Every page receives the same formState and writes back through formState.value, so edits
        // made on one tab are visible on the others when they are shown.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) { page ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // Pages are chosen by label string, so a label with no matching branch would show
                // an empty white Box. The price-policy tab edits only the first unit type: its
                // callback replaces element 0 and keeps the rest with drop(1), e.g. [A, B, C]
                // edited to A' becomes [A', B, C]. That tab exists only while item_unit_types is
                // non-empty, so firstOrNull is non-null whenever it is shown.
                when (tabs[page]) {
                    "General" -> GeneralTab(
                        formState = formState.value,
                        onFormChange = { updatedForm ->
                            formState.value = updatedForm
                        },
                        affectationIgvTypes = affectationIgvTypes,
                        attributeTypes = attributeTypes,
                        brands = brands,
                        categories = categories,
                        currencyTypes = currencyTypes,
                        unitTypes = unitTypes,
                        warehouses = warehouses,
                        allCommercialTreatments = allCommercialTreatments,
                        configuration = configuration ?: Configuration(),
                        areas = areas,
                    )

                    "Compras" -> PurchasesTab(
                        state = formState.value,
                        onStateChange = { updatedForm ->
                            formState.value = updatedForm
                        },
                        affectation_igv_types = affectationIgvTypes
                    )

                    "Lista de Precios" -> PriceListTab(
                        formState = formState.value,
                        onFormChange = { updatedForm ->
                            formState.value = updatedForm
                        },
                        unitTypes = unitTypes,
                        warehouses = warehouses,
                    )

                    "Políticas de Precios" -> PricesRangePricePolicyTab(
                        itemUnitTypes = formState.value.item_unit_types.firstOrNull(),
                        onItemUnitTypesChange = { updatedItemUnitTypes ->
                            formState.value = formState.value.copy(
                                item_unit_types = listOf(updatedItemUnitTypes) +
                                    formState.value.item_unit_types.drop(1)
                            )
                        }
                    )
                    "Rangos"-> PriceQuantityRangeTab(
                        formState = formState.value,
                        onFormChange = {updatedForm-> formState.value = updatedForm}
                    )
                    "Almacenes"-> WarehouseTab(
                        state = formState.value,
                        onStateChange = {updatedForm-> formState.value = updatedForm},
                        warehouses = warehouses
                    )



                }
            }
        }

        // Botón para guardar la información del formulario
        Button(
            onClick = {
                // Validación de campos obligatorios antes de guardar
                val validationResult = validateRequiredFields(formState.value)
                if (!validationResult.first) {
                    // Only the message of the first failing check is shown, so the user fixes
                    // missing fields one at a time.
                    Toast.makeText(
                        context,
                        validationResult.second,
                        Toast.LENGTH_LONG
                    ).show()
                    // return@Button leaves the onClick lambda only, skipping the save call without
                    // affecting the rest of the composable.
                    return@Button
                }

                itemsSaveViewModel.saveItems(
                    token = changedToken ?: "",
                    account_id = formState.value.account_id,
                    all_establishment = formState.value.all_establishment,
                    area_id = formState.value.area_id,
                    attributes = formState.value.attributes,
                    brand_id = formState.value.brand_id,
                    barcode = formState.value.barcode,
                    commission = formState.value.commission,
                    category_id = formState.value.category_id,
                    color_sizes = formState.value.color_sizes,
                    commercial_treatments = formState.value.commercial_treatments,
                    currency_type_id = formState.value.currency_type_id,
                    date_of_due = formState.value.date_of_due,
                    description = formState.value.description,
                    has_igv = formState.value.has_igv,
                    has_isc = formState.value.has_isc,
                    has_perception = formState.value.has_perception,
                    image = formState.value.image,
                    image_url = formState.value.image_url,
                    init_report = formState.value.init_report,
                    internal_id = formState.value.internal_id,
                    is_manufactured = formState.value.is_manufactured,
                    is_set = formState.value.is_set,
                    item_code = formState.value.item_code,
                    item_code_gs1 = formState.value.item_code_gs1,
                    item_codes = formState.value.item_codes,
                    item_price_ranges = formState.value.item_price_ranges,
                    item_type_id = "01",
                    item_unit_types = formState.value.item_unit_types,
                    location = formState.value.location,
                    lot_code = formState.value.lot_code,
                    lots = formState.value.lots,
                    lots_enabled = formState.value.lots_enabled,
                    model = formState.value.model,
                    month_day = formState.value.month_day,
                    name = formState.value.name,
                    origin = formState.value.origin,
                    percentage_isc = formState.value.percentage_isc,
                    percentage_of_profit = formState.value.percentage_of_profit,
                    percentage_perception = formState.value.percentage_perception,
                    purchase_affectation_igv_type_id = formState.value.purchase_affectation_igv_type_id,
                    purchase_unit_price = formState.value.purchase_unit_price,
                    quality = formState.value.quality,
                    sale_affectation_igv_type_id = formState.value.sale_affectation_igv_type_id,
                    sale_unit_price = formState.value.sale_unit_price,
                    second_name = formState.value.second_name,
                    series_enabled = formState.value.series_enabled,
                    stock = formState.value.stock,
                    stock_min = formState.value.stock_min,
                    subject_to_detraction = formState.value.subject_to_detraction,
                    suggested_price = formState.value.suggested_price,
                    system_isc_type_id = formState.value.system_isc_type_id,
                    temp_path = formState.value.temp_path,
                    unit_type_id = formState.value.unit_type_id,
                    warehouse_id = formState.value.warehouse_id,
                    warehouseForm = formState.value.warehouseForm,
                    delivery_cost = formState.value.delivery_cost,
                    categoria_madera = formState.value.categoria_madera
                ) { success ->
                    if (success) {
                        // saveItems reports the outcome through this callback; on success the
                        // item_type_id sent was always the fixed "01" set in the call above, never
                        // a value from the form.
                        Log.d("CreateProductScreen", "Producto guardado exitosamente")
                        // Popping the back stack returns to the previous screen and discards the
                        // remembered form.
                        navController.popBackStack()
                    } else {
                        // On failure the screen stays open with the form intact, so the user can
                        // correct and press save again.
                        Log.e("CreateProductScreen", "Error al guardar el Producto")
                        // The toast gives only a generic message; details are not passed back by
                        // the callback, which carries just a Boolean.
                        Toast.makeText(
                            context,
                            "Error al guardar el Producto",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            },

            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // The button's label is the only text on it; the whole save flow runs from its onClick
            // above.
            Text(
                text = "Guardar y Emitir",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        }
    }

}

// Función para validar campos obligatorios antes de guardar
private fun validateRequiredFields(formState: ItemsForm): Pair<Boolean, String> {
    // 1. Validar código interno
    if (formState.internal_id.isBlank()) {
        // Checks run in a fixed order and return at the first failure, as a Pair of a validity
        // flag and the message to show; when all pass the message is an empty string. isBlank
        // treats whitespace-only input as missing, so "  " fails the same as "". Only presence is
        // checked, so a price such as "abc" passes this function.
        return Pair(false, "El código interno es obligatorio")
    }

    // 2. Validar nombre del producto
    if (formState.description.isBlank()) {
        return Pair(false, "El nombre del producto es obligatorio")
    }

    // 3. Validar ID de categoría
    if (formState.category_id.isBlank()) {
        return Pair(false, "La categoría es obligatoria")
    }

    // 4. Validar precio de venta
    if (formState.sale_unit_price.isBlank()) {
        return Pair(false, "El precio de venta es obligatorio")
    }

    // 5. Validar stock mínimo
    if (formState.stock_min.isNullOrBlank()) {
        // stock_min and purchase_unit_price are nullable in ItemsForm, hence isNullOrBlank: null,
        // "" and whitespace all count as missing.
        return Pair(false, "El stock mínimo es obligatorio")
    }

    // 6. Validar precio unitario de compra
    if (formState.purchase_unit_price.isNullOrBlank()) {
        return Pair(false, "El precio unitario de compra es obligatorio")
    }

    // Si todas las validaciones pasan
    return Pair(true, "")
}

/**
 * Draws a primary-colored bar with a back tap target at the start and the title "Crear" followed
 * by an add icon. The back button has no content of its own, so it is a 40dp tap area that pops
 * the navigation back stack. The outer column's gray background lies behind the padded row, which
 * fills the full width.
 */
@Composable
fun CreateProductHeader(
    navController: NavController
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFC4C3B9))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button
            IconButton(
                onClick = { navController.popBackStack() },
                modifier = Modifier.size(40.dp)
            ) {}

            // The weighted row takes all width left after the 40dp back target, keeping the title
            // and icon next to each other at the start.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Crear",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.width(8.dp))

                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Inventario",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Shows a label above an outlined text field that opens the numeric keyboard. The caller owns the
 * value and receives every edit through onValueChange; the keyboard type only changes which
 * keyboard appears and does not filter what is typed or pasted. extraText is accepted but not
 * rendered by the shown code.
 */
@Composable
fun TextFieldWithLabelNumber(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isError: Boolean = false,
    extraText: String? = null,
    singleLine: Boolean = true,
    maxLines: Int = 1
) {
    // The caller's modifier sizes the column as a whole, while the field inside always fills that
    // column's width.
    Column(modifier = modifier) {
        Text(
            text = label,
            color = Color(0xFF1A1A1A),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // isError switches the border to red; a disabled field gets a faint gray fill and border
        // so it reads as inactive next to the white enabled fields.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = {
                Text(
                    text = placeholder,
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            },
            enabled = enabled,
            singleLine = singleLine,
            maxLines = maxLines,
            isError = isError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                disabledContainerColor = Color.Gray.copy(alpha = 0.1f),
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = Color.Gray.copy(alpha = 0.5f),
                disabledBorderColor = Color.Gray.copy(alpha = 0.3f),
                errorBorderColor = Color.Red
            )
        )
    }
}
