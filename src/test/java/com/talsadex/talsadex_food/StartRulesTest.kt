/*
 * Checks two start-up rules without the UI. isServerVersionGreater compares dotted versions part
 * by part as numbers. LoginStatuViewModel.checkLoginStatus reports through a callback whether a
 * domain passes the licence check. The check helper drives that callback to completion by idling
 * the Robolectric main looper until a result arrives or 15 seconds pass.
 */
package com.talsadex.talsadex_food

import android.os.Looper
import com.talsadex.talsadex_food.viewModel.suspended.LoginStatuViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/** The rules the start rests on: the version comparison of the update check and the licence check's branches. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {

    @Test
    fun serverVersionIsGreaterOnlyWhenNumericallyNewer() {
        // Compared as numbers, the second part 10 beats 9, so 1.10 is newer; compared as text,
        // "1.10" would sort before "1.9".
        assertTrue(isServerVersionGreater("1.10", "1.9"))
        assertTrue(isServerVersionGreater("1.6", "1.5"))
        assertTrue(isServerVersionGreater("2.0", "1.9.9"))
        assertFalse(isServerVersionGreater("1.5", "1.5"))
        // A missing trailing part does not make a version newer: 1.2 against 1.2.0 is not greater.
        assertFalse(isServerVersionGreater("1.2", "1.2.0"))
        assertFalse(isServerVersionGreater("1.4", "1.5"))
        // A part that is not a number never makes the server version count as greater.
        assertFalse(isServerVersionGreater("2-beta", "1.9"))
    }

    private fun check(hostname: String): Pair<Boolean, String?> {
        var result: Pair<Boolean, String?>? = null
        LoginStatuViewModel().checkLoginStatus(hostname) { ok, message -> result = ok to message }
        val end = System.currentTimeMillis() + 15_000
        // Idling the paused main looper runs whatever the check has posted there. The loop stops
        // at the first result or after 15 s, and if no result came the !! below fails the test.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    @Test
    fun licenceCheckRefusesBlankRefusedAndUnreachableDomains() {
        assertEquals(false to "Dominio vacío", check(" "))
        val fqdn = TestSupport.startBackend()
        try {
            assertEquals(false to "Sistema bloqueado o sin autorización", check(fqdn))
        } finally {
            TestSupport.stopBackend()
        }
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // nothing listening, so the check cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertFalse(check("localhost:$closedPort").first)
    }
}
