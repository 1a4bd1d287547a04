/*
 * Renders the location part of the person form: a country dropdown, department, province and
 * district selectors, and a free-text address field. Every control is enabled only while the
 * identity document type id is non-empty, so the section stays locked until a document type is
 * chosen. The country is kept as an id string through SimpleDropdown, while department, province
 * and district are kept as nullable objects through DropdownSelector. The province and district
 * lists arrive already filtered from the caller, so narrowing them after a department or province
 * change has to happen outside this class.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talsadex.talsadex_food.models.api.Country
import com.talsadex.talsadex_food.models.api.Department
import com.talsadex.talsadex_food.models.api.District
import com.talsadex.talsadex_food.models.api.Province
import com.talsadex.talsadex_food.ui.components.DropdownSelector
import com.talsadex.talsadex_food.ui.components.SimpleDropdown
import com.talsadex.talsadex_food.ui.components.textFields.StyledTextField

/**
 * The four lists are only displayed; each choice is written back into the matching MutableState,
 * and the caller reads the results from those holders.
 */
class FormPersonLocationSection(
    private val countries: List<Country>,
    private val departments: List<Department>,
    private val filteredProvinces: List<Province>,
    private val filteredDistricts: List<District>,
    private val countryId: MutableState<String>,
    private val identityDocumentTypeId: MutableState<String>,
    private val selectedDepartment: MutableState<Department?>,
    private val selectedProvince: MutableState<Province?>,
    private val selectedDistrict: MutableState<District?>,
    private val address: MutableState<String>,
) {

    /**
     * As an operator invoke, the section is drawn by calling the instance with the enclosing
     * ColumnScope, which becomes the receiver for the dropdowns.
     */
    @Composable
    operator fun invoke(
        formSection: ColumnScope
    ) {

        // 7. PAÍS
        with(formSection){
            // Country is matched by id through getId, unlike the three selectors below, which keep
            // the chosen object itself.
            SimpleDropdown(
                items = countries,
                selectedItem = readCountryId(countryId),
                label = "País",
                getDisplayText = { it.description },
                getId = { it.id },
                onItemSelected = { writeCountryId(countryId,it) },
                icon = Icons.Default.Public,
                enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
                )
            // 8. Departamento
            DropdownSelector(
                label = "Departamento",
                items = departments,
                selectedItem = readSelectedDepartment(selectedDepartment),
                onItemSelected = { writeSelectedDepartment(selectedDepartment, it) },
                getDisplayText = { it.description },
                icon = Icons.Default.Map,
                enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
            )
            // 9. DropdownSelector para provincia (filtradas por departamento)
            DropdownSelector(
                label = "Provincia",
                items = filteredProvinces,
                selectedItem = readSelectedProvince(selectedProvince),
                onItemSelected = { writeSelectedProvince(selectedProvince, it) },
                getDisplayText = { it.description },
                icon = Icons.Default.Place,
                enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
            )


            // Nothing here clears selectedDistrict, so an earlier choice stays in state even when
            // filteredDistricts changes.
            DropdownSelector(
                label = "Distrito",
                items = filteredDistricts,
                selectedItem = readSelectedDistrict(selectedDistrict),
                onItemSelected = { writeSelectedDistrict(selectedDistrict, it) },
                getDisplayText = { it.description },
                icon = Icons.Default.LocationCity,
                enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
                )
            }


        // The user can edit this value directly, and fillAddressFromApi can also overwrite it when
        // the API returns a non-empty address.
        StyledTextField(
            value = readAddress(address),
            onValueChange = { writeAddress(address, it) },
            label = "Dirección completa",
            icon = Icons.Default.Home,
            enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
        )

    }
}
