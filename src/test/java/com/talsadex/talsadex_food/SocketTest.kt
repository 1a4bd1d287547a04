/*
 * Robolectric test of the print socket path. With a saved session, MyApp.startSocketIfPossible
 * must start PusherForegroundService with the configured socket channel. The test then runs that
 * service itself from the captured intent and waits until the backend counts one subscriber on
 * print_orden. Finally it sends the clear action and expects the count to drop to zero.
 */
package com.talsadex.talsadex_food

import android.content.Intent
import android.os.Looper
import com.talsadex.stubs.Store
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.Printer.PusherForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 7: with a saved session the app fetches the socket channel and the service subscribes on the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SocketTest {
    @get:Rule val backend = StandInBackend()

    /**
     * Polls every 50 ms for up to 15 s, idling the main looper each round so posted work runs. A
     * timeout failure names what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun serviceConnectsAndSubscribesToPrintOrders() {
        TestSupport.saveSession()
        val app = TestSupport.app as MyApp
        app.startSocketIfPossible()

        var start: Intent? = null
        waitFor("the service start") {
            // Drains the started-service intents queued so far and keeps the first one that
            // carries SOCKET_CHANNEL. Starts without that extra are consumed and skipped.
            start = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.hasExtra("SOCKET_CHANNEL") }
            start != null
        }
        // The channel must equal the socket_channel field of the configurations the backend holds.
        assertEquals(Store.obj("configurations").get("socket_channel").asString, start!!.getStringExtra("SOCKET_CHANNEL"))

        // Robolectric does not run started services by itself, so the test builds the service from
        // the captured intent and drives create and startCommand directly.
        val service = Robolectric.buildService(PusherForegroundService::class.java, start).create().startCommand(0, 1)
        waitFor("the subscription to print_orden") { StubBackend.subscribers("print_orden") == 1 }

        // Reuses the same service instance with a new intent holding the clear action, under start
        // id 2.
        service.withIntent(Intent(app, PusherForegroundService::class.java)
            .setAction(PusherForegroundService.ACTION_CLEAR_SOCKET)).startCommand(0, 2)
        waitFor("the socket to close") { StubBackend.subscribers("print_orden") == 0 }
    }
}
