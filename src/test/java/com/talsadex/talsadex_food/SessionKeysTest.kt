/*
 * Robolectric tests that the writers and readers of the app_prefs file agree on key names and
 * types. One test saves a full session, clears it for a tenant change, and expects only the fqdn
 * key to remain. The other writes the split-orders flag under its raw key and reads it back
 * through GetAppPreferences.
 */
package com.talsadex.talsadex_food

import android.content.Context
import com.talsadex.talsadex_food.util.clearLoginSessionForTenantChange
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: one name and one type per session key, between the writers and the readers. */
@RunWith(RobolectricTestRunner::class)
class SessionKeysTest {
    @get:Rule val backend = StandInBackend()
    /**
     * Opens the same app_prefs file the app uses on each access, so it sees writes made through
     * the app's helpers.
     */
    private val prefs get() = TestSupport.app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Test
    fun tenantChangeRemovesEverySessionKeyLoginWritesAndKeepsTheDomain() {
        TestSupport.saveSession()
        clearLoginSessionForTenantChange(TestSupport.app)
        // Exact set equality: any session key left behind by the clear fails the test, and so does
        // a cleared fqdn.
        assertEquals(setOf("fqdn"), prefs.all.keys)
    }

    @Test
    fun splitOrdersReaderSeesWhatTheCashScreensWrite() {
        // apply updates the in-memory preferences at once, so the read on the next line already
        // sees the value.
        prefs.edit().putBoolean("dividir_ordenes", true).apply()
        assertTrue(GetAppPreferences.getSaveSplitOrders(TestSupport.app))
    }
}
