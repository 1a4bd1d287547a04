/*
 * Shows a full-width dialog for registering a customer and keeps every field in remembered Compose
 * state keyed by itemKey, so a new itemKey discards all of it. Typing an 8- or 11-digit document
 * number starts a lookup on PersonTablesViewModel. Its LiveData results are observed and copied
 * into the name, the address and a department/province/district chain, matched by description
 * ignoring accents and case. Saving goes through PersonFormViewModel.savePerson, whose callback
 * feeds SavePerson, onRecargar and onSuccess and opens a success dialog; dismissing that dialog
 * clears the form and calls onCancelar. FormSection draws the titled card around each group,
 * getMaxLengthByDocumentType caps the number's length and normalizeText does the name matching.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import android.util.Log
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.talsadex.talsadex_food.models.api.Country
import com.talsadex.talsadex_food.models.api.Department
import com.talsadex.talsadex_food.models.api.District
import com.talsadex.talsadex_food.models.api.IdentityDocumentType
import com.talsadex.talsadex_food.models.api.PersonForm
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.Province
import com.talsadex.talsadex_food.ui.components.SuccessDialog
import com.talsadex.talsadex_food.ui.components.WarningDialog
import com.talsadex.talsadex_food.viewModel.PersonFormViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel

import java.text.Normalizer
import java.util.Locale

/**
 * The caller supplies the lookup tables used both by the dropdowns and by the ubigeo match, plus
 * the token passed to every view-model call. initialNumber seeds the document field and personType
 * only picks the starting document type. Every close path goes through clearForm and so ends in
 * onCancelar: the close icon, Cancelar, tapping outside the dialog, back, and dismissing the
 * success dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormPerson(
    countries: List<Country>,
    departments: List<Department>,
    provinces: List<Province>,
    districts: List<District>,
    identityDocumentTypes: List<IdentityDocumentType>,
    SavePerson: (PersonForm) -> Unit = {},
    onCancelar: () -> Unit,
    token: String,
    itemKey: Int,
    onRecargar: () -> Unit,
    onSuccess: (Persons) -> Unit = {},
    personType: String? = null,
    modifier: Modifier = Modifier,
    initialNumber: String = ""
) {
    // key(itemKey) ties every remember below to itemKey. When the caller passes a different value,
    // all of this state is dropped and rebuilt from initialNumber and personType. Changing
    // initialNumber while itemKey stays the same does not reset number, because remember uses its
    // initial value only once per key.
    key(itemKey) {
        var nombres: String? by remember { mutableStateOf("") }
        // apellidos backs the only name field shown and is what gets saved as the person's name.
        // The lookup overwrites it, and accepted edits to a number under type "1" clear it.
        var apellidos: String? by remember { mutableStateOf("") }
        var number: String? by remember { mutableStateOf(initialNumber) }
        // Starts as "6" when personType is "01" and as "1" otherwise. Per
        // getMaxLengthByDocumentType these ids cap the number at 11 and 8 digits respectively, and
        // "1" also triggers the name clearing on number edits.
        var typeId: String? by remember { mutableStateOf(if (personType == "01") "6" else "1") }
        var countryId: String? by remember { mutableStateOf("PE") }
        // The ubigeo ids start empty. An empty departmentId disables the province field and an
        // empty provinceId disables the district field.
        var departmentId: String? by remember { mutableStateOf("") }
        var provinceId: String? by remember { mutableStateOf("") }
        var districtId: String? by remember { mutableStateOf("") }
        var showWarningDialog by remember { mutableStateOf(false) }
        var showSuccessDialog by remember { mutableStateOf(false) }
        // A null value means the warning dialog is about missing fields. Any non-null value, even
        // an empty string, means savePerson reported a failure, and that switches the warning's
        // title and text.
        var saveErrorMessage: String? by remember { mutableStateOf(null) }

        // viewModel() takes both view models from the nearest ViewModelStoreOwner, not from
        // remember, so their state is not reset by key(itemKey). That is why clearForm calls
        // clearFormData explicitly.
        val personTablesViewModel: PersonTablesViewModel = viewModel()
        val personFormViewModel: PersonFormViewModel = viewModel()
        // Filled only from the lookup, because no field on screen edits it. It is passed as-is to
        // savePerson, PersonForm and Persons.
        var address by remember { mutableStateOf("") }
        // Read from saved preferences on each recomposition. The effect below runs again only when
        // the returned value changes.
        val fqdn = GetAppPreferences.getSavedFqdn(LocalContext.current)
        // Initializes both view models' API services against the saved host. A null or empty fqdn
        // skips initialization entirely.
        LaunchedEffect(fqdn) {
            if (!fqdn.isNullOrEmpty()) {
                personTablesViewModel.initializeApiService(fqdn)
                personFormViewModel.initializeApiService(fqdn)
            }
        }
        // The DNI/RUC lookup fills the name, the address and the ubigeo (matched by name).
        val apiName by personTablesViewModel.personName.observeAsState()
        val apiAddress by personTablesViewModel.direccion.observeAsState()
        val apiDepartment by personTablesViewModel.departamento.observeAsState()
        val apiProvince by personTablesViewModel.provincia.observeAsState()
        val apiDistrict by personTablesViewModel.distrito.observeAsState()
        // Defaults to an empty string, so the error text under the number field stays hidden until
        // the lookup reports something.
        val searchError by personTablesViewModel.searchError.observeAsState("")
        // Keyed on both values, so it runs again whenever either changes. A null or empty name
        // leaves the current apellidos alone. The address is always replaced, and becomes empty
        // when the lookup has none.
        LaunchedEffect(apiName, apiAddress) {
            if (!apiName.isNullOrEmpty()) apellidos = apiName
            address = apiAddress.orEmpty()
        }
        // Resolves the looked-up place names to ids in the order department, province, district.
        // Each search is limited to children of the previous match, and the looked-up name is
        // trimmed and then normalized before comparing. Example: an apiDepartment of " LIMA "
        // becomes "lima" and matches a department described as "Lima". The ids change only when a
        // department matches.
        LaunchedEffect(apiDepartment, apiProvince, apiDistrict) {
            val department = departments.find { it.description.normalizeText() == apiDepartment.orEmpty().trim().normalizeText() }
            val province = provinces.find { it.department_id == department?.id && it.description.normalizeText() == apiProvince.orEmpty().trim().normalizeText() }
            val district = districts.find { it.province_id == province?.id && it.description.normalizeText() == apiDistrict.orEmpty().trim().normalizeText() }
            if (department != null) {
                departmentId = department.id
                // With a matched department but no matching province, both provinceId and
                // districtId become empty. This way no province or district from an earlier
                // department stays selected.
                provinceId = province?.id ?: ""
                districtId = district?.id ?: ""
            }
        }

        // Resets the fields to fixed defaults (typeId "1", countryId "PE", empty ubigeo), asks
        // PersonTablesViewModel to clear its form data, and then calls onCancelar.
        val clearForm = {
            nombres = ""
            apellidos = ""
            number = ""
            typeId = "1"
            countryId = "PE"
            departmentId = ""
            provinceId = ""
            districtId = ""
            personTablesViewModel.clearFormData()
            onCancelar()
        }

        fun findNewClient(persons: List<Persons>, number: String?): Persons? {
            return persons.find { it.number == number }
        }

        // usePlatformDefaultWidth = false lets the column's fillMaxWidth span the window instead
        // of the platform dialog width. A tap outside the dialog or the back button runs
        // clearForm.
        Dialog(
            onDismissRequest = clearForm,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {

            // The caller's modifier is applied here, to the dialog's outer column, and is chained
            // before fillMaxWidth, background and padding.
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(0.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {

                // Header row. SpaceBetween pushes the title block to the left and the close button
                // to the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "Agregar Cliente",
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Text(
                            text = "Complete los datos del nuevo cliente",
                            fontSize = 14.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // The close button runs the same clearForm as dismissing the dialog.
                    IconButton(
                        onClick = { clearForm() },
                        modifier = Modifier
                            .size(40.dp)
                            .background(
                                MaterialTheme.colorScheme.surfaceVariant,
                                shape = RoundedCornerShape(8.dp)
                            )
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Cerrar",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }

                Divider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f)
                )

                // Holds the three FormSection cards, 24dp apart, inside a vertical scroll applied
                // to this inner column.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 24.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {

                    FormSection(
                        title = "Tipo de Documento",
                        icon = Icons.Default.Description
                    ) {
                        // Menu open flags are remembered inside the section's content, still under
                        // key(itemKey), so they reset along with the rest of the form.
                        var expandedDocTypeMenu by remember { mutableStateOf(false) }
                        // The field shows "Seleccionar tipo" when typeId matches no entry in
                        // identityDocumentTypes, for example when that list is empty.
                        val selectedDocType = identityDocumentTypes.find { it.id == typeId }

                        ExposedDropdownMenuBox(
                            expanded = expandedDocTypeMenu,
                            onExpandedChange = { expandedDocTypeMenu = it },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            val textFieldColors = TextFieldDefaults.colors(
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                errorIndicatorColor = Color.Transparent,
                                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant
                            )

                            // readOnly with a no-op onValueChange makes this a display only.
                            // menuAnchor ties it to the dropdown, so tapping it toggles
                            // expandedDocTypeMenu.
                            OutlinedTextField(
                                value = selectedDocType?.description ?: "Seleccionar tipo",
                                onValueChange = {},
                                readOnly = true,
                                singleLine = true,
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(8.dp),
                                colors = textFieldColors,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedDocTypeMenu)
                                }
                            )

                            ExposedDropdownMenu(
                                expanded = expandedDocTypeMenu,
                                onDismissRequest = { expandedDocTypeMenu = false }
                            ) {
                                // Picking a type changes only typeId. The number already entered
                                // is kept as it is, and the new maximum length applies to later
                                // edits.
                                identityDocumentTypes.forEach { docType ->
                                    DropdownMenuItem(
                                        text = { Text(docType.description) },
                                        onClick = {
                                            typeId = docType.id
                                            expandedDocTypeMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    }

                    FormSection(
                        title = "Información Personal",
                        icon = Icons.Default.Edit
                    ) {
                        // Recomputed on each recomposition from the current typeId: 8 for "1", 11
                        // for "6", and 20 for anything else, including a null typeId mapped to "".
                        val maxLength = getMaxLengthByDocumentType(typeId ?: "")

                        OutlinedTextField(
                            value = number ?: "",
                            onValueChange = { newValue ->
                                if (newValue.isNotEmpty() && maxLength > 0) {
                                    // An edit is accepted only if it is all digits and within
                                    // maxLength; otherwise it is dropped and the field keeps its
                                    // old value. Example with typeId "1": "1234567" plus "8" is
                                    // accepted and, at 8 digits, starts a lookup, while a ninth
                                    // digit or a letter is rejected.
                                    if (newValue.length <= maxLength && newValue.all { it.isDigit() }) {
                                        number = newValue
                                        val length = newValue.length

                                        // Under type "1", every accepted change clears the name
                                        // first, so a name from an earlier lookup is not kept
                                        // against a different number.
                                        if (typeId == "1") {
                                            apellidos = ""
                                        }

                                        // SUNAT: Se consulta Persona Natural cuando tiene 8 dígitos, sin importar el typeId
                                        if (length == 8) {
                                            // Runs on every accepted edit that lands on exactly 8
                                            // digits, so deleting and retyping the last digit
                                            // repeats the lookup. "1" is always passed as the
                                            // lookup type here.
                                            personTablesViewModel.searchPerson(token, "1", newValue)
                                        }

                                        // Under typeId "1" the cap of 8 means this branch is never
                                        // reached. It runs only for types that allow 11 or more
                                        // digits.
                                        if (length == 11) {
                                            // For an 11-digit number, a '2' as first digit is a
                                            // company RUC ("20..."), anything else a person's RUC
                                            // ("10..."); both are looked up as RUC and fill the
                                            // name field below.
                                            if (newValue[0] == '2') {
                                                personTablesViewModel.searchPerson(token, "6", newValue)
                                            } else {
                                                personTablesViewModel.searchPerson(token, "6", newValue)
                                            }

                                        }
                                    }
                                } else {
                                    // Reached for an empty value. Since getMaxLengthByDocumentType
                                    // never returns 0 or less, this is the path that lets the
                                    // field be cleared completely.
                                    number = newValue
                                    if (typeId == "1") {
                                        apellidos = ""
                                    }
                                }
                            },
                            label = {
                                typeId?.let { typeId ->
                                    Text(
                                        text = typeId,
                                        fontSize = 13.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            },
                            placeholder = { Text("Número de documento") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            shape = RoundedCornerShape(8.dp),
                            keyboardActions = KeyboardActions(onDone = {}),
                            colors = TextFieldDefaults.colors(
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                errorIndicatorColor = Color.Transparent,
                                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant
                            )
                        )
                        // The lookup error is shown directly under the number field and stays
                        // until PersonTablesViewModel changes searchError.
                        if (searchError.isNotEmpty()) Text(searchError, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)

                        // Editable name field. Its trimmed content is what save validates and
                        // sends, whether the user typed it or the lookup filled it.
                        OutlinedTextField(
                            value = apellidos ?: "",
                            onValueChange = { apellidos = it },
                            label = {
                                Text(
                                    text = "Apellido(s)",
                                    fontSize = 13.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            },
                            placeholder = { Text("Ingrese apellidos") },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                errorIndicatorColor = Color.Transparent,
                                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant
                            )
                        )

                    }

                    // Cascading selects. Country stands alone, while department, province and
                    // district each narrow the next list, and changing one clears the levels below
                    // it.
                    FormSection(
                        title = "Ubicación",
                        icon = Icons.Default.LocationOn
                    ) {
                        var expandedCountryMenu by remember { mutableStateOf(false) }
                        var expandedDepartmentMenu by remember { mutableStateOf(false) }
                        var expandedProvinceMenu by remember { mutableStateOf(false) }
                        var expandedDistrictMenu by remember { mutableStateOf(false) }

                        // Shared colours for the four location dropdowns: transparent indicator
                        // lines on a surfaceVariant container.
                        val textFieldColorsDropdown = TextFieldDefaults.colors(
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            errorIndicatorColor = Color.Transparent,
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant
                        )

                        // The field shows "Seleccionar país" when countryId, which defaults to
                        // "PE", has no match in countries.
                        val selectedCountry = countries.find { it.id == countryId }
                        ExposedDropdownMenuBox(
                            expanded = expandedCountryMenu,
                            onExpandedChange = { expandedCountryMenu = it },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            OutlinedTextField(
                                value = selectedCountry?.description ?: "Seleccionar país",
                                onValueChange = {},
                                readOnly = true,
                                singleLine = true,
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(8.dp),
                                colors = textFieldColorsDropdown,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = expandedCountryMenu
                                    )
                                }
                            )

                            ExposedDropdownMenu(
                                expanded = expandedCountryMenu,
                                onDismissRequest = { expandedCountryMenu = false }
                            ) {
                                countries.forEach { country ->
                                    DropdownMenuItem(
                                        text = { Text(country.description) },
                                        onClick = {
                                            countryId = country.id
                                            expandedCountryMenu = false
                                        }
                                    )
                                }
                            }
                        }


                        val selectedDepartment = departments.find { it.id == departmentId }
                        ExposedDropdownMenuBox(
                            expanded = expandedDepartmentMenu,
                            onExpandedChange = { expandedDepartmentMenu = it },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            OutlinedTextField(
                                value = selectedDepartment?.description ?: "Seleccionar",
                                onValueChange = {},
                                readOnly = true,
                                singleLine = true,
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(8.dp),
                                colors = textFieldColorsDropdown,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = expandedDepartmentMenu
                                    )
                                }
                            )

                            ExposedDropdownMenu(
                                expanded = expandedDepartmentMenu,
                                onDismissRequest = { expandedDepartmentMenu = false }
                            ) {
                                // Choosing a department empties provinceId and districtId, so only
                                // provinces of the new department can be selected. The lookup
                                // effect, by contrast, sets all three ids together.
                                departments.forEach { department ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                department.description ?: ""
                                            )
                                        },
                                        onClick = {
                                            departmentId = department.id
                                            provinceId = ""
                                            districtId = ""
                                            expandedDepartmentMenu = false
                                        }
                                    )
                                }
                            }
                        }

                        // Provincia Dropdown
                        val filteredProvinces =
                            provinces.filter { it.department_id == departmentId }
                        // Searched only among the filtered provinces, so a provinceId that does
                        // not belong to departmentId shows as "Seleccionar".
                        val selectedProvince = filteredProvinces.find { it.id == provinceId }
                        ExposedDropdownMenuBox(
                            expanded = expandedProvinceMenu,
                            onExpandedChange = {
                                expandedProvinceMenu = it
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            OutlinedTextField(
                                value = selectedProvince?.description ?: "Seleccionar",
                                onValueChange = {},
                                readOnly = true,
                                singleLine = true,
                                enabled = !departmentId.isNullOrEmpty(),
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(8.dp),
                                colors = textFieldColorsDropdown,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = expandedProvinceMenu
                                    )
                                }
                            )

                            ExposedDropdownMenu(
                                expanded = expandedProvinceMenu,
                                onDismissRequest = { expandedProvinceMenu = false }
                            ) {
                                // Selecting a province clears districtId, so the district always
                                // comes from the current province's list.
                                filteredProvinces.forEach { province ->
                                    DropdownMenuItem(
                                        text = { Text(province.description ?: "") },
                                        onClick = {
                                            provinceId = province.id
                                            districtId = ""
                                            expandedProvinceMenu = false
                                        }
                                    )
                                }
                            }
                        }

                        // Distrito Dropdown
                        val filteredDistricts =
                            districts.filter { it.province_id == provinceId }
                        // As with provinces, a districtId outside the current province's filtered
                        // list shows as "Seleccionar".
                        val selectedDistrict = filteredDistricts.find { it.id == districtId }
                        ExposedDropdownMenuBox(
                            expanded = expandedDistrictMenu,
                            onExpandedChange = { expandedDistrictMenu = it },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            OutlinedTextField(
                                value = selectedDistrict?.description ?: "Seleccionar",
                                onValueChange = {},
                                readOnly = true,
                                singleLine = true,
                                enabled = !provinceId.isNullOrEmpty(),
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.surface),
                                shape = RoundedCornerShape(8.dp),
                                colors = textFieldColorsDropdown,
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = expandedDistrictMenu
                                    )
                                }
                            )

                            ExposedDropdownMenu(
                                expanded = expandedDistrictMenu,
                                onDismissRequest = { expandedDistrictMenu = false }
                            ) {
                                // Choosing a district changes nothing else, because it is the last
                                // level of the chain.
                                filteredDistricts.forEach { district ->
                                    DropdownMenuItem(
                                        text = { Text(district.description ?: "") },
                                        onClick = {
                                            districtId = district.id
                                            expandedDistrictMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                Divider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f)
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancelar runs clearForm, the same path as the close icon and dismissing the
                    // dialog.
                    TextButton(
                        onClick = { clearForm() },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    ) {
                        Text("Cancelar", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    // Validation uses snapshots taken at click time: the name and number are
                    // trimmed and typeId is defaulted to "". Save goes ahead only when all three
                    // are non-empty; otherwise the warning dialog opens.
                    Button(
                        onClick = {
                            val name = apellidos.orEmpty().trim()
                            val doc = number.orEmpty().trim()
                            val type = typeId.orEmpty()
                            if (name.isEmpty() || doc.isEmpty() || type.isEmpty()) {
                                // Setting this to null makes the warning show the missing-fields
                                // text, even after an earlier failed save left a message here.
                                saveErrorMessage = null
                                showWarningDialog = true
                            } else {
                                // type goes to the service as an Int and falls back to 0 when it
                                // is not numeric ("6" becomes 6, "A" becomes 0). PersonForm below
                                // keeps it as a string. The last two arguments are fixed at "" and
                                // 0.
                                personFormViewModel.savePerson(
                                    token, doc, name, type.toIntOrNull() ?: 0, countryId.orEmpty(), departmentId.orEmpty(),
                                    provinceId.orEmpty(), districtId.orEmpty(), address, "", 0
                                ) { ok, message, personId ->
                                    if (ok && personId != null) {
                                        // Runs only when ok is true and personId is non-null. The
                                        // same snapshot of values goes to SavePerson with
                                        // "CUSTOMERS" as the last argument. Then onRecargar runs,
                                        // the success dialog opens, and onSuccess receives a
                                        // Persons built from the id, name, number, address and
                                        // type.
                                        SavePerson(PersonForm(personId, name, doc, address, countryId.orEmpty(), departmentId.orEmpty(),
                                            provinceId.orEmpty(), districtId.orEmpty(), type, "", "CUSTOMERS"))
                                        onRecargar()
                                        showSuccessDialog = true
                                        onSuccess(Persons(personId, name, doc, "", address, type))
                                    } else {
                                        // Any other outcome, including ok with a null personId, is
                                        // logged and shown. A null message becomes "", which still
                                        // counts as a save error and makes the dialog show its
                                        // generic failure text.
                                        Log.e("FormPerson", "No se pudo registrar el cliente: $message")
                                        saveErrorMessage = message?.toString() ?: ""
                                        showWarningDialog = true
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .height(48.dp)
                            .widthIn(min = 160.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        ),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.PersonAdd,
                            contentDescription = "Guardar",
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Agregar Cliente",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

            }
        }

        // Title and body both branch on saveErrorMessage. Null gives the missing-fields wording, a
        // blank string gives the generic failure text, and anything else shows the returned
        // message itself. Dismissing only hides the dialog, and the form keeps its values.
        WarningDialog(
            visible = showWarningDialog,
            title = if (saveErrorMessage != null) "No se pudo registrar el cliente" else "Campos incompletos",
            message = if (saveErrorMessage != null) saveErrorMessage?.takeIf { it.isNotBlank() } ?: "Ocurrió un error al registrar el cliente." else "Por favor complete todos los campos requeridos.",
            onDismissRequest = { showWarningDialog = false }
        )

        // Dismissing this dialog is what resets the form and calls onCancelar. Until then the
        // entered values stay on screen.
        SuccessDialog(
            visible = showSuccessDialog,
            title = "Cliente agregado",
            message = "El cliente se ha registrado exitosamente.",
            onDismissRequest = {
                showSuccessDialog = false
                clearForm()
            }
        )
    }
}

/**
 * Wraps content in a bordered, rounded card with an icon-and-title header. content runs in the
 * card's ColumnScope with 16dp spacing, so callers add fields directly without a Column of their
 * own.
 */
@Composable
fun FormSection(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFF8FAFB)
        ),
        border = BorderStroke(1.dp, Color(0xFFE8EDF2))
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon sits in a 32dp circle filled with the title colour at 10% alpha, and
                // the icon itself is tinted with the full title colour.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color(0xFF073F78).copy(alpha = 0.1f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = Color(0xFF073F78),
                        modifier = Modifier.size(18.dp)
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF073F78)
                )
            }
            content()
        }
    }
}

/**
 * Maximum number of digits accepted in the number field for a document type id. Any id other than
 * "1" or "6", including an empty string, allows 20. Every result is positive, so FormPerson's
 * maxLength > 0 check always passes.
 */
fun getMaxLengthByDocumentType(typeId: String): Int =
    when (typeId) {
        "1" -> 8 //DNI
        "6" -> 11 //RUC
        else -> 20
    }

/**
 * Makes names comparable regardless of accents and case. NFD splits an accented letter into its
 * base letter plus a combining mark, the regex removes runs of those marks, and Locale.ROOT
 * lowercasing avoids locale-specific rules. Example: "Áncash" becomes "A" plus a mark plus
 * "ncash", then "Ancash", then "ancash". It does not trim, so callers trim the looked-up names
 * themselves.
 */
fun String.normalizeText(): String {
    return Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        .lowercase(Locale.ROOT)
}
