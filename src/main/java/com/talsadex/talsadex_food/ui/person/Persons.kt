/*
 * Shows the client list screen: a header, a search field with an add button, a paged list of
 * clients and, on demand, a form for a new client. The search text, plus a token and server name
 * read from shared preferences, key one remembered paging flow from PersonViewModel. The same
 * keying also asks PersonTablesViewModel for lookup tables, whose LiveData feeds the form's
 * location and document-type lists. Loading and error rows come from the view model's LiveData,
 * not from the pager's own load state. The form appears only while refreshFlag is set and the
 * tables have a value, and its reload callback refreshes the shown items in place.
 */
package com.talsadex.talsadex_food.ui.person

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.components.dropdown.EmptyItem
import com.talsadex.talsadex_food.ui.components.dropdown.ErrorItem
import com.talsadex.talsadex_food.ui.components.dropdown.LoadingItem
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.maintenance.persons.FormPerson
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.PersonFormEditViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel
import com.talsadex.talsadex_food.viewModel.PersonViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Both view models come from viewModel(), so they are fetched from the current ViewModelStoreOwner
 * and keep their state across recompositions of this screen.
 */
@Composable
fun PersonsScreen(
    navController: NavHostController,
    model: PersonViewModel = viewModel()
) {
    val backgroundColor = Color(0xFFC4C3B9)


    // Set by PersonRow when a row is tapped and held here, so the values outlive recomposition of
    // the rows.
    val showForm = remember { mutableStateOf(false) }
    val selectedPersonId = remember { mutableStateOf("") }



    val formViewModel: PersonFormEditViewModel = viewModel()
    val context = LocalContext.current
    val personTablesViewModel: PersonTablesViewModel = viewModel()
    val tablesState = personTablesViewModel.personTables.observeAsState()

    // Every change to this text is a key of pagingFlow below, so each keystroke builds a new
    // query.
    val searchText = remember {
        mutableStateOf("")

    }



    // Read again on every recomposition. A missing token gives null, which leaves the list on an
    // empty flow.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val getToken = prefs.getString("token", null)


    val fqdn = getSavedFqdn(context)

    // Decides whether FormPerson is shown. The add button sets it and the form's cancel callback
    // clears it.
    val refreshFlag = remember { mutableStateOf(false) }

    // Starts at 0, so the first tap on the add button hands the form key 1, the next one 2, and so
    // on.
    var count = remember { mutableIntStateOf(0) }

    // Until the tables LiveData has a value, each list falls back to empty. The form is not
    // composed in that case anyway.
    val countries = tablesState.value?.countries ?: listOf()
    val departments = tablesState.value?.departments ?: listOf()
    val provinces = tablesState.value?.provinces ?: listOf()
    val districts = tablesState.value?.districts ?: listOf()
    val identityDocumentTypes = tablesState.value?.identity_document_types ?: listOf()


    //clientes
    val pagingFlow: Flow<PagingData<Persons>> = remember(searchText.value, getToken, fqdn) {
        // Both token and server name must be non-empty. Otherwise an empty PagingData flow is
        // used, so itemCount stays 0 and the empty row shows when the model is neither loading nor
        // in error.
        if (!getToken.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {

            //llamada a tablas
            personTablesViewModel.RecordsTables(getToken, fqdn)

            // The query is trimmed, so "  ana " is sent as "ana". Input made only of spaces is
            // sent as "" like the empty case, but as a different key it still builds a new flow.
            if(searchText.value.length>0){
                model.RecordsClientes(getToken, fqdn,searchText.value.trim())
            }else{
                model.RecordsClientes(getToken, fqdn,"")
            }
        } else {
            flowOf(PagingData.empty())
        }
    }


    //llenando tabla con personas
    val items = pagingFlow.collectAsLazyPagingItems()
    // Before the LiveData has a value this is false. With no items and no error, the empty row is
    // then what shows.
    val isLoading by model.isLoading.observeAsState(false)
    val error by model.error.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Closing pops this screen off the navigation back stack.
        AppHeader(
            title = "Clientes",
            icon = Icons.Default.Groups,
            onClose = {
                navController.popBackStack()
            }
        )

        Spacer(modifier = Modifier.height(16.dp))


        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Each edit writes searchText, which re-keys pagingFlow. The keyboard's Search action
            // has an empty handler, so it adds nothing to that.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                shape = RoundedCornerShape(16.dp)
                ,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = Color(0xFFCCCCCC),
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedLeadingIconColor = MaterialTheme.colorScheme.primary,
                    unfocusedLeadingIconColor = Color(0xFF666666),
                    focusedTrailingIconColor = MaterialTheme.colorScheme.primary,
                    unfocusedTrailingIconColor = Color(0xFF666666),
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    disabledContainerColor = Color.White
                ),
                placeholder = {
                    Text("Buscar cliente")
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null
                    )
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = { }
                ),
                trailingIcon = {
                    if (searchText.value.length > 0) {
                        // Setting the text to "" re-keys the flow and brings back the unfiltered
                        // list.
                        IconButton(onClick = { searchText.value = "" }) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = null
                            )
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.primary)
                    .clickable {
                        // The counter is the form's key, so each tap opens a blank form. Only
                        // refreshFlag decides whether the form opens.
                        count.intValue++
                        refreshFlag.value = true
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Nuevo cliente",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )

            }
        }


        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The loading row shows only while nothing has loaded yet. Once items exist, a later
            // load shows no spinner.
            when {
                isLoading && items.itemCount == 0 -> item { LoadingItem() }
            }

            // The error row does not depend on itemCount, so it can sit above rows that are
            // already loaded.
            error?.let { errMsg ->
                item { ErrorItem(errMsg) {} }
            }

            // The empty message needs all three: not loading, no items and no error.
            if (!isLoading && items.itemCount == 0 && error == null) {
                item { EmptyItem(false, "", "No se encontraron clientes") {} }
            }

            // itemCount counts slots that may not be loaded yet. PersonRow reads each slot by
            // index.
            items(items.itemCount) { index ->
                PersonRow(
                    items = items,
                    showForm = showForm,
                    selectedPersonId = selectedPersonId,
                    index = index,
                )
            }
        }
    }

    // If the tables are still missing when add is tapped, the flag stays true and the form appears
    // as soon as tablesState gets a value.
    if (refreshFlag.value) {
        if (tablesState.value != null) {
            // The token falls back to "". onRecargar reads prefs again when it is called, so it
            // checks the values stored at that moment, not those captured at composition.
            FormPerson(
                countries = countries,
                departments = departments,
                provinces = provinces,
                districts = districts,
                identityDocumentTypes = identityDocumentTypes,
                onCancelar = { refreshFlag.value = false },
                token = getToken ?: "",
                itemKey = count.intValue,
                onRecargar = {
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val token = prefs.getString("token", null)
                    val fqdn = getSavedFqdn(context)

                    if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                        // Reloads the list that is on screen, keeping the current search text.
                        items.refresh()
                    }
                }
            )
        }
    }
}

/**
 * One client of the paged list: name, document number and telephone. A tap marks the client as
 * selected and raises showForm.
 */
@Composable
private fun PersonRow(
    items: LazyPagingItems<Persons>,
    showForm: MutableState<Boolean>,
    selectedPersonId: MutableState<String>,
    index: Int,
) {
    // Reading items[index] also tells the pager which position is in view, which is how further
    // pages get requested. A null slot (not loaded yet) returns early and draws nothing.
    val person = items[index] ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable {
                // The numeric id is stored as text because selectedPersonId holds a String.
                selectedPersonId.value = person.id.toString()
                showForm.value = true
            }
            .padding(16.dp)
    ) {
        Text(text = person.name, color = Color.Black)
        // Document number and telephone share one grey line, separated by two spaces.
        Text(text = "${person.number}  ${person.telephone}", color = Color(0xFF666666))
    }
}
