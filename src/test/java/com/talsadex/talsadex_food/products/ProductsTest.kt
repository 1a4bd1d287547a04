/*
 * Runs Robolectric UI tests of the inventory and product screens on a 1200dp by 2000dp screen.
 * Each test builds its own NavHost through showInventory and then drives it with the small helpers
 * below. Results are checked in two places: text the UI shows, which is polled for, and the rows
 * that the Store tables hold after a save. Every field is found by its visible Spanish label, so a
 * changed label breaks its lookup.
 */
package com.talsadex.talsadex_food.products

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.cash.CashParent
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.ui.items.ItemsScreen
import com.talsadex.talsadex_food.ui.items.product.CreateProductScreen
import com.talsadex.talsadex_food.ui.items.product.ListProductScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Job 9 (products) behind the licence check: the inventory menu with its two product routes, the
 * product list against the stand-in, and creating a product; then the form's rules (required
 * fields, suggested price, removing a price range).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2000dp")
class ProductsTest {
    /**
     * JUnit applies a lower order first, as the outer rule, so this rule wraps the other two and
     * its setup runs before theirs.
     */
    @get:Rule(order = 0) val register = RegisterActivities(ComponentActivity::class.java)
    @get:Rule(order = 1) val backend = StandInBackend()
    /**
     * This is the innermost rule, so its ComponentActivity launches only after the two rules above
     * are set up.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Runs after all three rules have started and before the test calls setContent.
     */
    @Before fun session() = TestSupport.saveSession()

    /**
     * Assigned during composition inside showInventory, so reading it before a test has called
     * showInventory throws UninitializedPropertyAccessException.
     */
    private lateinit var nav: NavHostController

    /** The inventory menu and its two product routes, and the cash screen, as MainContent registers them. */
    private fun showInventory(start: String = "items") = compose.setContent {
        nav = rememberNavController()
        FloatingMessageProvider {
            // Tests pass "listProduct" or "createProduct" to open that screen directly, without
            // clicking through the menu.
            NavHost(nav, startDestination = start) {
                composable("items") { ItemsScreen(nav) }
                composable("listProduct") { ListProductScreen(nav) }
                composable("createProduct") { CreateProductScreen(nav, token = "") }
                composable("cash") { CashParent(nav) }
            }
        }
    }

    /**
     * The match is on a substring, so a text such as "Desde 20.0" is found inside a longer line.
     * If nothing matches within 15 seconds, waitUntil throws and the test fails.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The field with this label on the page shown (the pager keeps pages it left, off screen). */
    private fun field(label: String): SemanticsNodeInteraction {
        val nodes = compose.onAllNodes(hasText(label))
        // A pager page that has been left lies at a negative x, so a node at left -1200f is
        // skipped and the first node at 0f or more is taken. If no node is on screen, indexOfFirst
        // gives -1 and the lookup fails.
        return nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0f }]
    }

    /**
     * Replacement clears the field before typing, so a prefilled value is not kept in front of the
     * new text.
     */
    private fun type(label: String, text: String) = field(label).performTextReplacement(text)

    private fun choose(prompt: String, option: String) {
        // The first click opens the dropdown and the second picks the option. waitForIdle lets the
        // selection recompose before the next lookup.
        compose.onNodeWithText(prompt).performClick()
        compose.onNodeWithText(option).performClick()
        compose.waitForIdle()
    }

    private fun tab(name: String) {
        compose.onNodeWithText(name).performClick()
        compose.waitForIdle()
    }

    /** Fills the General tab's required fields once the form's tables have loaded. */
    private fun fillGeneral(code: String, name: String, category: String, price: String) {
        waitForText("Seleccione categoría")
        type("Código interno", code)
        type("Nombre del producto", name)
        choose("Seleccione categoría", category)
        type("Precio de venta", price)
        // The minimum stock is always 2, because no test checks it.
        type("Stock mínimo", "2")
    }

    @Test
    fun inventoryMenuOpensListAndCreateScreens() {
        showInventory()
        compose.onNodeWithText("Lista de Productos").performClick()
        waitForText("Lomo saltado")
        // Closing the list must lead back to the INVENTARIO menu for the next click to find "Crear
        // Producto".
        compose.onNodeWithContentDescription("Cerrar").performClick()
        waitForText("INVENTARIO")
        compose.onNodeWithText("Crear Producto").performClick()
        waitForText("Guardar y Emitir")
        compose.onNodeWithText("Código interno").assertExists()
    }

    @Test
    fun productListPagesTheStandInItemsAndSearches() {
        showInventory("listProduct")
        waitForText("Inca Kola 500 ml")
        compose.onNodeWithText("Ceviche").assertExists()
        // The query is lowercase while the name is "Lomo saltado", so the search is expected to
        // ignore case.
        compose.onNodeWithText("Buscar producto").performTextInput("lomo")
        // Waits for "Ceviche" to disappear first, so the next check cannot pass on the list from
        // before the search.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Ceviche")).fetchSemanticsNodes().isEmpty() }
        waitForText("Lomo saltado")
        compose.onNodeWithText("S/ 32.00").assertExists()
    }

    @Test
    fun createdProductShowsInTheListAndAmongItsCategoryFoods() {
        showInventory()
        compose.onNodeWithText("Crear Producto").performClick()
        fillGeneral("B003", "Limonada frozen", "Bebidas", "9.50")
        tab("Compras")
        type("Precio U.", "4")
        tab("Almacenes")
        type("Stock Inicial", "15")
        compose.onNodeWithText("Guardar y Emitir").performClick()
        waitForText("INVENTARIO")

        // single throws on zero or on several matches, so this also fails if the save ran twice.
        val item = Store.rows("items").single { it.get("internal_id").asString == "B003" }
        val warehouses = item.getAsJsonArray("warehouseForm").map { it.asJsonObject }
        // The sale price and the Stock Inicial value are both expected on the first warehouse
        // entry, as strings.
        assertEquals("9.50", warehouses[0].get("price").asString)
        assertEquals("15", warehouses[0].get("stock").asString)
        // The saved food is looked up among the foods of category 3 and picked by its description.
        val food = Store.where("foods", "category_food_id", 3).single { it.get("description").asString == "Limonada frozen" }
        assertEquals("9.50", food.get("price").asString)
        // The food must point at the new item through item_id.
        assertEquals(item.get("id").asInt, food.get("item_id").asInt)

        compose.onNodeWithText("Lista de Productos").performClick()
        waitForText("Limonada frozen")
        compose.onNodeWithText("S/ 9.50").assertExists()

        // It is sold in the cash screen with the other foods.
        compose.runOnUiThread { nav.navigate("cash") }
        // Waits for a food that existed before this test as well as the new one, so the new
        // product appears alongside the existing foods.
        waitForText("Lomo saltado")
        waitForText("Limonada frozen")
    }

    @Test
    fun requiredFieldsAreCheckedBeforeSaving() {
        showInventory("createProduct")
        waitForText("Seleccione categoría")
        compose.onNodeWithText("Guardar y Emitir").performClick()
        // The toast text shows which check failed first: the code is checked before the category.
        assertEquals("El código interno es obligatorio", ShadowToast.getTextOfLatestToast())

        type("Código interno", "X1")
        type("Nombre del producto", "Prueba")
        compose.onNodeWithText("Guardar y Emitir").performClick()
        assertEquals("La categoría es obligatoria", ShadowToast.getTextOfLatestToast())

        // Everything of the General tab, but the purchase price is set only on the Compras tab.
        fillGeneral("X1", "Prueba", "Entradas", "10")
        compose.onNodeWithText("Guardar y Emitir").performClick()
        assertEquals("El precio unitario de compra es obligatorio", ShadowToast.getTextOfLatestToast())
        // No product with code X1 may have been saved by any of the three rejected attempts.
        assertTrue(Store.rows("items").none { it.get("internal_id").asString == "X1" })
    }

    @Test
    fun suggestedPriceAddsTheProfitPercentage() {
        showInventory("createProduct")
        waitForText("Seleccione categoría")
        tab("Compras")
        type("Precio U.", "50")
        type("Porcentaje", "20")
        // A purchase price of 50 plus 20% gives 50 + 50 × 20 / 100 = 60.00.
        waitForText("S/. 60.00")
        type("Porcentaje", "-5")
        // A negative percentage is expected to show 0.00, not 47.50.
        waitForText("S/. 0.00")
    }

    @Test
    fun removingAPriceRangeKeepsTheOthers() {
        showInventory("createProduct")
        waitForText("Seleccione categoría")
        tab("Lista de Precios")
        choose("Seleccione unidad", "Kilogramo")
        compose.onNodeWithText("Agregar precio").performClick()
        waitForText("Políticas de Precios")
        tab("Políticas de Precios")
        // The Rangos page, passed on the way, has fields of the same names: take the policy page's.
        val onPolicyPage = hasAnySibling(hasText("Unidad: KGM", substring = true))
        // Adds two ranges: 4.50 from a quantity of 10, then 4.00 from 20.
        for ((quantity, price) in listOf("10" to "4.50", "20" to "4.00")) {
            compose.onNode(hasText("Cantidad mínima") and onPolicyPage).performTextReplacement(quantity)
            compose.onNode(hasText("Precio") and onPolicyPage).performTextReplacement(price)
            compose.onNode(hasText("Agregar rango") and onPolicyPage).performClick()
        }
        // The second range is listed with its quantity as a decimal, so both ranges are in place.
        waitForText("Desde 20.0")
        // Index 0 is the delete button of the first range listed, which is expected to be the
        // range from 10.
        compose.onAllNodesWithContentDescription("Eliminar rango")[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Desde 10.0", substring = true)).fetchSemanticsNodes().isEmpty() }
        // The exact text also checks that the kept price 4.00 is shown as 4.0.
        compose.onNodeWithText("Desde 20.0 unid.: S/ 4.0").assertExists()
    }
}
