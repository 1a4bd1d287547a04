/*
 * Renders a person registration form in Compose: a header bar with a close button, then a
 * scrolling column with an identification section and a location section, each wrapped in
 * FormSection. Local remembered states hold the typed name and address and the chosen ids. Values
 * that PersonTablesViewModel emits through LiveData prefill the name and address. They also
 * resolve department, province and district names into objects in a cascade, where each level's
 * list is filtered by the level above. Separate effects copy each selected object's id into a
 * string state, and PersonFormViewModel loads its tables once when the form enters composition.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip
import androidx.lifecycle.viewmodel.compose.viewModel

import com.talsadex.talsadex_food.models.api.Country
import com.talsadex.talsadex_food.models.api.Department
import com.talsadex.talsadex_food.models.api.District
import com.talsadex.talsadex_food.models.api.Filiation
import com.talsadex.talsadex_food.models.api.IdentityDocumentType
import com.talsadex.talsadex_food.models.api.MaritalStatus
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.Province
import com.talsadex.talsadex_food.ui.theme.TalsadexTheme
import com.talsadex.talsadex_food.viewModel.PersonFormViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel

/**
 * Card-like block with rounded corners and a white background, holding an icon and title row and
 * then the caller's content. The content lambda runs in ColumnScope, so callers can use column
 * modifiers on their children.
 */
@Composable
private fun FormSection(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
        shadowElevation = 2.dp,
        tonalElevation = 2.dp
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Text(text = title, style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(12.dp))
            // Every child the caller emits is separated by 12dp. Any explicit Spacer a caller adds
            // is stacked on top of this gap.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
        }
    }
}

@Composable
fun FormPerson(
    selectedItem : Persons?,
    onSavePerson: (Persons) -> Unit,
    onCancel: () -> Unit,
    personViewModel: PersonTablesViewModel,
    personFormViewModel: PersonFormViewModel = viewModel(),
    departments: List<Department> = emptyList(),
    filiations: List<Filiation> = emptyList(),
    provinces: List<Province> = emptyList(),
    maritalStatuses: List<MaritalStatus> = emptyList(),
    districts: List<District>,
    countries : List<Country> = emptyList(),
    identityDocumentTypes: List<IdentityDocumentType> = emptyList()
)

{
    // Holds the typed name. It starts empty, and that emptiness is what lets the LiveData prefill
    // effect below write into it once.
    val nameState = remember {
        mutableStateOf("")
    }
    val addressState = remember {
        mutableStateOf("")
    }


    // These id states hold String ids because they receive Department, Province and District ids
    // directly. An empty string means nothing is chosen.
    val departamentIdState = remember { mutableStateOf("") }
    val provinceIdState = remember { mutableStateOf("") }
    val districtIdState = remember { mutableStateOf("") }
    val identityDocumentTypeIdState = remember { mutableStateOf("") }
    val countryIdState = remember { mutableStateOf("") }
    // A constant; the document type dropdown is always enabled.
    val dropdownEnabled = true

    // Only forwards to onCancel. None of the remembered states are cleared here.
    val onCancelWithReset = {
        onCancel.invoke()
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color(0xFFF5F5F7)
    ) {
        Card(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Hero Header
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .background(Color(0xFF073F68), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                ) {
                    // SpaceBetween pushes the icon and title group to the left edge and the close
                    // button to the right edge of the 80dp bar.
                    Row(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(imageVector = Icons.Default.PersonAdd, contentDescription = null, tint = Color.White, modifier = Modifier.size(28.dp))
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(text = "Registrar Persona", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                        }
                        IconButton(onClick = onCancelWithReset) {
                            Icon(imageVector = Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
                        }
                    }
                }

                // Form content
                val scrollState = rememberScrollState()
                // verticalScroll is applied before padding, so the 24dp inset scrolls together
                // with the content instead of staying fixed around it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // The selected objects live inside this Column's content, so they survive its
                    // recompositions. They drive both the filtered lists below and the id states
                    // further down.
                    var selectedDepartment by remember { mutableStateOf<Department?>(null) }
                    var selectedProvince by remember { mutableStateOf<Province?>(null) }
                    var selectedDistrict by remember { mutableStateOf<District?>(null) }
                    // Recomputed when selectedDepartment or provinces changes; with no department, null
                    // never equals a province's department_id, so the list is empty.
                    val filteredProvinces = remember(selectedDepartment, provinces) {
                        provinces.filter { it.department_id == selectedDepartment?.id }
                    }
                    // Read during composition because LaunchedEffect bodies are not composable;
                    // the value is then passed to loadTables.
                    val context = LocalContext.current
                    // Keyed on selectedProvince and districts, so a list passed in later is
                    // filtered again.
                    val filteredDistricts = remember(selectedProvince, districts) {
                        districts.filter { it.province_id == selectedProvince?.id }
                    }

                    // observeAsState("") gives State<String?>. Until the LiveData emits, every
                    // effect below sees an empty string and does nothing.
                    val personNameLive = personViewModel.personName.observeAsState("")
                    val addressLive = personViewModel.direccion.observeAsState("")
                    val departmentLive = personViewModel.departamento.observeAsState("")
                    val provinceLive = personViewModel.provincia.observeAsState("")
                    val districtLive = personViewModel.distrito.observeAsState("")

                    // Autocompletar campos de Persona
                    LaunchedEffect(personNameLive.value) {
                        // The isEmpty guard means an emitted name fills the field only while it is
                        // blank. Text the user has typed is not overwritten by later emissions,
                        // but clearing the field lets the next emission refill it.
                        if (personNameLive.value!=null && nameState.value.isEmpty()) {
                            nameState.value = personNameLive.value!!
                        }
                    }

                    LaunchedEffect(addressLive.value) {
                        if (addressLive.value!=null && addressState.value.isEmpty()) {
                            addressState.value = addressLive.value!!
                        }
                    }
                    // The department is matched by name, not id. The effect is keyed on
                    // departments too, so if the list arrives after the LiveData value, the lookup
                    // runs again. When no name matches, the current selection is kept.
                    LaunchedEffect(departmentLive.value, departments) {
                        if (!departmentLive.value.isNullOrEmpty()) {
                            val dep = departments.find { it.name == departmentLive.value }
                            // The id comparison skips the assignment when the same department is
                            // already chosen. This avoids a new object restarting the dependent
                            // effects.
                            if (dep != null && selectedDepartment?.id != dep.id) {
                                selectedDepartment = dep
                            }
                        }
                    }
                    // 2) Entre las provincias del departamento, elegimos el objeto Province por nombre
                    LaunchedEffect(provinceLive.value, filteredProvinces) {
                        if (!provinceLive.value.isNullOrEmpty()) {
                            val prov = filteredProvinces.find { it.name == provinceLive.value }
                            if (prov != null && selectedProvince?.id != prov.id) {
                                selectedProvince = prov
                            }
                        }
                    }
                    // 3) Entre los distritos de la provincia, elegimos el objeto District por nombre
                    LaunchedEffect(districtLive.value, filteredDistricts) {
                        if (!districtLive.value.isNullOrEmpty()) {
                            val dist = filteredDistricts.find { it.name == districtLive.value }
                            if (dist != null && selectedDistrict?.id != dist.id) {
                                selectedDistrict = dist
                            }
                        }
                    }

                    // The id state is written only for a non-null department. Setting the
                    // selection to null leaves the previous id in departamentIdState.
                    LaunchedEffect(selectedDepartment) {
                        selectedDepartment?.let { dept ->
                            departamentIdState.value = dept.id
                        }
                    }
                    LaunchedEffect(selectedProvince) {
                        selectedProvince?.let { prov ->
                            provinceIdState.value = prov.id
                        }
                    }
                    LaunchedEffect(selectedDistrict) {
                        selectedDistrict?.let { dist ->
                            districtIdState.value = dist.id
                        }
                    }
                    // Keyed on Unit, so the call runs once each time the form enters composition,
                    // not on every recomposition.
                    LaunchedEffect(Unit) {
                        personFormViewModel.loadTables(context)
                    }

                    // Identificación
                    FormSection(title = "Identificación", icon = Icons.Default.Badge) {
                        // Document Type Dropdown
                        DocumentTypeDropdown(
                            identityDocumentTypes = identityDocumentTypes,
                            enabled = dropdownEnabled,
                            selectedId = identityDocumentTypeIdState.value,
                            onSelectedIdChange = { id ->
                                identityDocumentTypeIdState.value = id
                            },
                        )
                        // With the Column's 12dp spacing, these two spacers give 12 + 12 + 12 + 12
                        // + 12 = 60dp between the document type dropdown and the name field.
                        Spacer(Modifier.height(12.dp))

                        Spacer(modifier = Modifier.height(12.dp))
                        OutlinedTextField(
                            value = nameState.value,
                            onValueChange = { v ->
                                nameState.value = v
                            },
                            label = { Text("Nombres") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            leadingIcon = { Icon(imageVector = Icons.Default.Person, contentDescription = null) },
                        )

                        // A trailing spacer still gets the 12dp arrangement gap before it, so the
                        // section ends with 24dp of blank space under the name field.
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // Ubicación
                    FormSection(title = "Ubicación", icon = Icons.Default.LocationOn) {
                            // Receives already filtered province and district lists. Selections
                            // are passed as ids, with "" when nothing is chosen, and each change
                            // comes back as an id that is turned into an object here.
                            CountryDropdownWithUbigeo(
                                countries = countries,
                                enabled = true,
                                selectedId = countryIdState.value,
                                onSelectedIdChange = { id -> countryIdState.value = id },
                                departments = departments,
                                provinces = filteredProvinces,
                                districts = filteredDistricts,
                                selectedDepartmentId = selectedDepartment?.id ?: "",
                                selectedProvinceId = selectedProvince?.id ?: "",
                                selectedDistrictId = selectedDistrict?.id ?: "",
                                onSelectedDepartmentIdChange = { id ->
                                    if (selectedDepartment?.id != id) {
                                        // When the department changes, the province and district
                                        // chosen under the old department are cleared. Their id
                                        // states are reset by hand because the copy effects above
                                        // skip null values. Choosing the same id again keeps the
                                        // lower levels.
                                        selectedProvince = null
                                        selectedDistrict = null
                                        provinceIdState.value = ""
                                        districtIdState.value = ""
                                    }
                                    selectedDepartment = departments.find { it.id == id }
                                },
                                onSelectedProvinceIdChange = { id ->
                                    if (selectedProvince?.id != id) {
                                        // A province change invalidates only the district. The
                                        // department is left as chosen.
                                        selectedDistrict = null
                                        districtIdState.value = ""
                                    }
                                    selectedProvince = filteredProvinces.find { it.id == id }
                                },
                                onSelectedDistrictIdChange = { id ->
                                    selectedDistrict = filteredDistricts.find { it.id == id }
                                },
                            )

                        Spacer(modifier = Modifier.height(12.dp))
                        // Bound to addressState, which the address LiveData prefills only while
                        // the field is empty.
                        OutlinedTextField(
                            value = addressState.value,
                            onValueChange = { v ->
                                addressState.value = v
                            },
                            label = { Text("Dirección") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                        )
                    }

                    // Added on top of the outer Column's 20dp arrangement gap, giving 28dp above
                    // the button.
                    Spacer(modifier = Modifier.height(8.dp))

                    // Botón de acción principal
                    Button(
                        onClick = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF073F68)),
                        shape = RoundedCornerShape(16.dp)
                    ) {
                        // The row spaces children by 8dp, though it currently holds only the icon.
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(imageVector = Icons.Default.Add, contentDescription = null, tint = Color.White)
                        }
                    }
                }
            }
        }
    }
}


/**
 * Preview of the form with every list empty. All dropdowns show no options, and both filtered
 * lists stay empty.
 */
@Composable
@PreviewLightDark
fun AddFoodPreview() {
    TalsadexTheme {
        // PersonTablesViewModel is constructed directly here. personFormViewModel is left to its
        // viewModel() default, so the preview still runs the loadTables effect.
        FormPerson(
            onSavePerson = {},
            onCancel = {},
            selectedItem = null,
            personViewModel = PersonTablesViewModel(),
            departments = emptyList(),
            filiations = emptyList(),
            provinces = emptyList(),
            maritalStatuses = emptyList(),
            districts = emptyList(),
            countries = emptyList(),
            identityDocumentTypes = emptyList()
        )
    }
}
