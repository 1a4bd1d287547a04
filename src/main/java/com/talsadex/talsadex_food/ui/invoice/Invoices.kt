/*
 * Shows a document list with up to three swipeable pages: CPE, sales notes and quotations, under a
 * tab row. InvoiceScreen reads the token, FQDN and soap type from shared preferences. It starts
 * several view models once and builds the tab labels from the soap type and the loaded
 * configuration. The selected label and the pager's settled page are kept in step by two effects:
 * a settled swipe updates the label, and a changed label scrolls the pager. TabsRow and
 * ModernTabButton form a separate tab row whose buttons animate their size and elevation when
 * selected, while InvoiceScreen renders ProductCreationTabs.
 */
package com.talsadex.talsadex_food.ui.invoice

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesomeMotion
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.toggleButton.ProductCreationTabs
import com.talsadex.talsadex_food.ui.invoice.receiptsInvoices.InvoicesReceiptsScreen
import com.talsadex.talsadex_food.ui.invoice.saleNote.SalesNoteCardScreen
import com.talsadex.talsadex_food.ui.qotations.QotationsCardScreen
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AnulateSaleNoteViewModel
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.DesarrolladorViewModel
import com.talsadex.talsadex_food.viewModel.DocumentViewModel
import com.talsadex.talsadex_food.viewModel.QotationsViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterInvoiceViewModel
import com.talsadex.talsadex_food.viewModel.SaleNoteViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun InvoiceScreen(
    navController: NavController,
    documentViewModel: DocumentViewModel,
    saleNoteViewModel: SaleNoteViewModel,
) {
    val context = LocalContext.current
    // A missing token or FQDN falls back to an empty string before it reaches the view models, so
    // the calls below always get non-null text.
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = sharedPreferences.getString("token", null)
    val fqdn = getSavedFqdn(context) ?: ""
    // soapType stays nullable; a null value is not "03", so the CPE tab is shown when no soap type
    // has been saved.
    var soapType = sharedPreferences.getString("soap_type_id", null)
    var companiesViewModel: CompaniesViewModel = viewModel()
    var desarrolladorViewModel: DesarrolladorViewModel = viewModel()
    var anulateSaleNoteViewModel: AnulateSaleNoteViewModel = viewModel()
    var rePrinterInvoiceViewModel: RePrinterInvoiceViewModel = viewModel()
    var configurationViewModel: ConfigurationViewModel = viewModel()
    var qotationsViewModel: QotationsViewModel = viewModel()

    // Keyed on Unit, so these loads run only on the first composition and do not rerun if the
    // stored token or FQDN changes later.
    LaunchedEffect(Unit) {
        companiesViewModel.recordCompanies(token ?: "", fqdn ?: "")
        configurationViewModel.fetchConfigurations(token ?: "", fqdn ?: "")
        desarrolladorViewModel.recordDesarrollador(fqdn?:"")
        anulateSaleNoteViewModel.initializeApiService(fqdn)
        rePrinterInvoiceViewModel.initializeApiService(fqdn)
    }
    // Read through the state delegate, so the screen recomposes when fetchConfigurations delivers
    // a value and the tab list below is rebuilt.
    val configurations by configurationViewModel.configurations
    // Rebuilt only when configurations changes, not when soapType changes. With soapType "03" and
    // quotation enabled, the list is ["Nota de Venta", "Cotización"], so page 0 is the sales note
    // page. Until the configuration loads, the quotation tab is absent.
    val tabList = remember(configurations) {
        buildList {
            if ((soapType) != "03") add("CPE")
            add("Nota de Venta")
            if (configurations != null && configurations!!.quotation) add("Cotización")
        }
    }

    // The page count is read through a lambda, so the pager follows the tab list when it grows
    // from two to three entries.
    val pagerState = rememberPagerState(pageCount = { tabList.size })
    // "Nota de Venta" is always added, so tabList[0] exists. The initial label is remembered once
    // and is not reset when the list is rebuilt.
    var selectedTab by remember { mutableStateOf(tabList[0]) }

    // After a swipe comes to rest, the label of the settled page becomes the selected tab.
    LaunchedEffect(pagerState.settledPage) {
        selectedTab = tabList[pagerState.settledPage]
    }

    // When a tab is picked, the pager scrolls to its page. The check against currentPage stops
    // this effect from scrolling again after the settled-page effect has set the label. An index
    // of -1 means the label is no longer in the list, so nothing scrolls.
    LaunchedEffect(selectedTab) {
        val index = tabList.indexOf(selectedTab)
        if (index != -1 && index != pagerState.currentPage) {
            pagerState.animateScrollToPage(index)
        }
    }


    // The system back gesture pops the back stack, as the header's close action does.
    BackHandler(enabled = true) {
        navController.popBackStack()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // App header with icon
        AppHeader(
            title = "Listado de CPE",
            icon = Icons.Default.AutoAwesomeMotion,
            onClose = {navController.popBackStack()},
        )

        // The tab row receives both the label setter and the pager state. A tap changes
        // selectedTab, and the effect above then moves the pager.
        ProductCreationTabs(
            tabList = tabList,
            selectedTab = selectedTab,
            onTabSelected = { selectedTab = it },
            pagerState = pagerState,
        )

        // Contenido del pager
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().weight(1f)
        ) { page ->
            Box(modifier = Modifier.fillMaxSize()) {
                // Pages are matched by label, not index.
                when (tabList[page]) {
                    "CPE" -> InvoicesReceiptsScreen(documentViewModel,navController,companiesViewModel,desarrolladorViewModel,rePrinterInvoiceViewModel,configurations)
                    "Nota de Venta" -> SalesNoteCardScreen(saleNoteViewModel,navController,companiesViewModel,desarrolladorViewModel,anulateSaleNoteViewModel,rePrinterInvoiceViewModel,configurations)
                    "Cotización" -> QotationsCardScreen(qotationsViewModel, navController)
                }

            }
        }
    }
}

@Composable
fun TabsRow(
    tabList: List<String>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    pagerState: PagerState,
    coroutineScope: CoroutineScope
) {
    // A horizontally scrolling row, so any number of labels fits, with 12 dp between buttons.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The index is found with indexOf, so duplicate labels would all scroll to the first
        // matching page.
        items(tabList) { tab ->

            val index = tabList.indexOf(tab)
            // A click sets the label and launches the page scroll in the caller's scope, so this
            // row moves the pager itself rather than relying on an effect.
            ModernTabButton(
                text = tab,
                isSelected = tab == selectedTab,
                onClick = {
                    onTabSelected(tab)
                    coroutineScope.launch { pagerState.animateScrollToPage(index) }
                }
            )
        }
    }
}

@Composable
fun ModernTabButton(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A selected button has a fixed blue fill with white text. An unselected one is white with the
    // theme's primary colour for text.
    val backgroundColor = if (isSelected) Color(0xFF4A90E2) else Color.White
    val textColor = if (isSelected) Color.White else MaterialTheme.colorScheme.primary
    // Elevation animates between 4 dp and 8 dp over 300 ms when the selection changes.
    val elevation = animateDpAsState(
        targetValue = if (isSelected) 8.dp else 4.dp,
        animationSpec = tween(300),
        label = "elevation"
    )
    // The selected button grows to 105 % through a bouncy, low-stiffness spring, so it overshoots
    // slightly before it settles.
    val scale = animateFloatAsState(
        targetValue = if (isSelected) 1.05f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        label = "scale"
    )

    Card(
        modifier = modifier
            .scale(scale.value)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation.value)
    ) {
        // Padding plus a 48 dp minimum width keeps short labels at a usable tap size.
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .defaultMinSize(minWidth = 48.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = textColor,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
    }
}
