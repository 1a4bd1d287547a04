package com.talsadex.talsadex_food

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talsadex.stubs.Store
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.util.saveDomain
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Test support shared by every area: the stand-in backend (stubs/backend) on a free port of this
 * machine, the app's runtime settings pointed at it, and a session saved as login saves it.
 */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Starts the stand-in with fresh data on a free port and points the domain screen's suffix and
     * the ping indicators at this machine. Returns the fqdn the app saves for it ("localhost:<port>").
     */
    fun startBackend(): String {
        StubBackend.start(0)
        System.setProperty("talsadex.domain.suffixes", "." + StubBackend.fqdn)
        System.setProperty("talsadex.ping.host", "127.0.0.1")
        return StubBackend.fqdn
    }

    fun stopBackend() = StubBackend.stop()

    /** Saves the stand-in's fqdn as the domain screen saves a verified domain. */
    fun saveFqdn(context: Context = app) = saveDomain(context, StubBackend.fqdn)

    /**
     * Saves the fqdn and the session of the stand-in's user with this PIN (default: the cashier)
     * with the same calls and values the login screen uses after a successful login-app.
     */
    fun saveSession(context: Context = app, pin: String = "1234") {
        saveFqdn(context)
        val user = Store.rows("users").first { it.get("pin").asString == pin }
        val workerType = Store.find("worker_types", user.get("worker_type_id").asInt)
        val establishment = Store.find("establishments", user.get("establishment_id").asInt)
        GetAppPreferences.saveToken(context, user.get("api_token").asString)
        GetAppPreferences.saveEstablishmentId(context, user.get("establishment_id").asInt)
        GetAppPreferences.saveAreaId(context, user.get("area_id").asInt)
        GetAppPreferences.saveWorkerTypeId(context, user.get("worker_type_id").asInt)
        GetAppPreferences.saveWorkerTypeName(context, workerType?.get("description")?.asString ?: "")
        GetAppPreferences.saveType(context, user.get("type").asString)
        GetAppPreferences.saveName(context, user.get("name").asString)
        GetAppPreferences.saveId(context, user.get("id").asInt)
        GetAppPreferences.saveEstablishmentLogo(context, establishment?.get("logo")?.asString ?: "")
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("pin", pin).apply()
    }
}

/** JUnit rule: the stand-in runs for each test (fresh data), stopped afterwards. */
class StandInBackend : ExternalResource() {
    lateinit var fqdn: String
    override fun before() { fqdn = TestSupport.startBackend() }
    override fun after() = TestSupport.stopBackend()
}

/**
 * Activities launched by compose rules that are not in the app's manifest (createComposeRule's
 * ComponentActivity) must be known to Robolectric's PackageManager first: no manifest merging here.
 */
class RegisterActivities(private vararg val classes: Class<*>) : ExternalResource() {
    override fun before() {
        val app = TestSupport.app
        classes.forEach { shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, it)) }
    }
}
