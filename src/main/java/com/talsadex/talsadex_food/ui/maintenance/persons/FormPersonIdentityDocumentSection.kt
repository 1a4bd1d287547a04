/*
 * Renders the identity part of the person form: a document-type dropdown and a full-name text
 * field. Both controls are backed by MutableState holders supplied by the caller and go through
 * the readIdentityDocumentTypeId/writeIdentityDocumentTypeId and readName/writeName helpers. The
 * name field stays disabled until a document type id is set.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talsadex.talsadex_food.models.api.IdentityDocumentType
import com.talsadex.talsadex_food.ui.components.SimpleDropdown
import com.talsadex.talsadex_food.ui.components.textFields.StyledTextField

class FormPersonIdentityDocumentSection(
    private val identityDocumentTypes: List<IdentityDocumentType>,
    private val dropdownHabilitado: Boolean,
    private val identityDocumentTypeId: MutableState<String>,
    private val name: MutableState<String>,
) {

    @Composable
    operator fun invoke(
        formSection: ColumnScope
    ) {
        // Tipo de documento y nombre
        with(formSection) {
            // The stored selection is an id string matched against each item's id, and items are
            // shown by description; dropdownHabilitado gates only this dropdown.
            SimpleDropdown(
                items = identityDocumentTypes,
                selectedItem = readIdentityDocumentTypeId(identityDocumentTypeId),
                label = "Tipo de documento",
                getDisplayText = { it.description },
                getId = { it.id },
                onItemSelected = { writeIdentityDocumentTypeId(identityDocumentTypeId, it) },
                icon = Icons.Default.Description,
                enabled = dropdownHabilitado
                )
        }

        val maxChars = getMaxLengthByDocumentType(readIdentityDocumentTypeId(identityDocumentTypeId))
        // An empty document type id disables the name field, so a name can only be typed after a
        // type is picked.
        StyledTextField(
            value = readName(name),
            onValueChange = { writeName(name, it) },
            label = "Nombre completo",
            icon = Icons.Default.Person,
            enabled = readIdentityDocumentTypeId(identityDocumentTypeId).isNotEmpty()
        )
    }
}
