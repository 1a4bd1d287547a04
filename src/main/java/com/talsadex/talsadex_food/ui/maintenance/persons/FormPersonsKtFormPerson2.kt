/*
 * Shows the person form inside a Material 3 Card with rounded corners, a raised shadow and a white
 * background. The `modifier` goes only on the card, and every other argument is passed unchanged
 * to FormPersonCardContent. The card keeps no state of its own. The caller creates the
 * MutableState holders for the name, the address and each selected id, so edits made in the
 * content show up on the caller's side.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.Country
import com.talsadex.talsadex_food.models.api.Department
import com.talsadex.talsadex_food.models.api.District
import com.talsadex.talsadex_food.models.api.IdentityDocumentType
import com.talsadex.talsadex_food.models.api.Province
import com.talsadex.talsadex_food.viewModel.PersonFormViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel

// Tarjeta blanca redondeada que envuelve el formulario de personas
@Composable
internal fun FormPersonCard(
    modifier: Modifier,
    onCancelarWithReset: () -> Unit,
    personViewModel: PersonTablesViewModel,
    departments: List<Department>,
    personFormViewModel: PersonFormViewModel,
    provinces: List<Province>,
    districts: List<District>,
    nameDelegate: MutableState<String>,
    addressDelegate: MutableState<String>,
    departamentIdDelegate: MutableState<String>,
    provinceIdDelegate: MutableState<String>,
    districtIdDelegate: MutableState<String>,
    identityDocumentTypes: List<IdentityDocumentType>,
    dropdownHabilitado: Boolean,
    identityDocumentTypeIdDelegate: MutableState<String>,
    countries: List<Country>,
    countryIdDelegate: MutableState<String>
) {
    // Corners are rounded by 24dp.
    val shape = RoundedCornerShape(24.dp)
    val elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
    // The background stays white whatever the app theme's colors are.
    val colors = CardDefaults.cardColors(containerColor = Color.White)
    // Only the card gets the caller's modifier, so its size and position come from the caller.
    Card(
        modifier = modifier,
        shape = shape,
        colors = colors,
        elevation = elevation
    ) {
        // The arguments are positional, so their order must match FormPersonCardContent's
        // parameter list. Seven of them are MutableState<String>, and swapping two would still
        // compile but connect the wrong field.
        FormPersonCardContent(
            onCancelarWithReset,
            personViewModel,
            departments,
            personFormViewModel,
            provinces,
            districts,
            nameDelegate,
            addressDelegate,
            departamentIdDelegate,
            provinceIdDelegate,
            districtIdDelegate,
            identityDocumentTypes,
            dropdownHabilitado,
            identityDocumentTypeIdDelegate,
            countries,
            countryIdDelegate
        )
    }
}
