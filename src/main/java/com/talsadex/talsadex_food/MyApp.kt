/*
 * Keeps the app-wide socket channel name and, when a token and server domain are saved, fetches
 * that name from the server's configuration endpoint and hands it to PusherForegroundService.
 * onCreate or another caller runs startSocketIfPossible, which launches an IO coroutine, claims
 * the single fetch slot and runs fetchSocketChannel. That function builds an authenticated
 * Retrofit client, pulls the socket name out of the JSON reply and starts the service with it.
 * clearSocketSession wipes the shared state and tells the service to clear its socket. The shared
 * state is guarded by locking on the application object, and a fetch publishes its result only
 * while its own Job is still the recorded configJob.
 */
package com.talsadex.talsadex_food

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.talsadex.talsadex_food.Printer.PusherForegroundService
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.models.api.ConfigResponse
import com.talsadex.talsadex_food.util.getSavedFqdn
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class MyApp : Application() {

    /**
     * Written only by fetchSocketChannel after a non-blank socket name is parsed, and reset to
     * empty by clearSocketSession; readable from outside but not settable.
     */
    var socketChannel: String = ""
        private set

    /**
     * Set from the saved domain in onCreate and emptied by clearSocketSession; the fetch path
     * reads the domain afresh and does not use this property.
     */
    var savedDomain: String = ""
        private set

        private val isFetchingConfig = AtomicBoolean(false)
        /**
         * Job of the fetch that currently owns the session; comparing against it lets a stale or
         * cleared fetch drop its result.
         */
        private var configJob: Job? = null

        companion object {
            private const val PREFS = "app_prefs"
            private const val KEY_TOKEN = "token"
            /**
             * Coroutine-level limit of 35 seconds, just above the 30-second OkHttp call timeout,
             * so the HTTP call timeout normally ends a hung request first.
             */
            private const val COROUTINE_TIMEOUT = 35000L
        }

        override fun onCreate() {
            super.onCreate()
            Log.d("MyApp", "🚀 MyApp.onCreate() (proceso creado)")

            val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val token = prefs.getString(KEY_TOKEN, "") ?: ""
            val domainRaw = getSavedFqdn(this)
            savedDomain = domainRaw ?: ""

            // Both values must be non-blank; otherwise the socket is left for a later
            // startSocketIfPossible call, which rereads preferences itself.
            if (token.isNotBlank() && savedDomain.isNotBlank()) {
                Log.d("MyApp", "✅ Hay token guardado, intento iniciar socket al arranque")
                startSocketIfPossible()
            } else {
                Log.d("MyApp", "ℹ️ No hay token o domain al arranque. Socket no inicia todavía.")
            }
        }

    fun clearSocketSession() {
        try {
            // Clearing configJob here makes any fetch still in flight fail its configJob checks,
            // so it neither stores a channel nor starts the service. Resetting the flag lets a new
            // fetch begin at once.
            synchronized(this) {
                socketChannel = ""
                savedDomain = ""
                configJob = null
                isFetchingConfig.set(false)
            }

            val intent = Intent(this, PusherForegroundService::class.java).apply {
                action = PusherForegroundService.ACTION_CLEAR_SOCKET
            }

            // The clear order goes through startForegroundService, so the service is started if it
            // was not running in order to handle the action.
            startForegroundService(intent)

            Log.d("MyApp", "🧹 Orden enviada para limpiar socket y detener servicio")

        } catch (e: Exception) {
            Log.e("MyApp", "❌ Error limpiando socket", e)
        }
    }

    fun startSocketIfPossible() {
            CoroutineScope(Dispatchers.IO).launch {
                val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                val token = prefs.getString(KEY_TOKEN, "") ?: ""
                // Token and domain are reread inside the coroutine so a call made after login uses
                // the newly saved values.
                val domain = getSavedFqdn(this@MyApp) ?: ""

                if (domain.isBlank() || token.isBlank()) {
                    Log.w("MyApp", "⛔ No se puede iniciar socket: domain/token vacío")
                    return@launch
                }
                // Only one config fetch runs at a time; a second caller that loses the
                // compare-and-set returns at once instead of queuing, and the finally below
                // clears the flag even when the fetch throws, unless clearSocketSession already did.
                synchronized(this@MyApp) {
                    if (!isFetchingConfig.compareAndSet(false, true)) {
                        Log.w("MyApp", "⏳ Ya se está obteniendo configuración, ignoro llamada")
                        return@launch
                    }
                    // Records this launch's own Job, the same Job fetchSocketChannel later reads
                    // via currentCoroutineContext.
                    configJob = coroutineContext[Job]
                }

                try {
                    fetchSocketChannel(domain, token)
                } finally {
                    synchronized(this@MyApp) {
                        // Only the owning job may reset the slot; if a clear or a newer fetch has
                        // replaced configJob, that state is left untouched.
                        if (configJob === coroutineContext[Job]) {
                            configJob = null
                            isFetchingConfig.set(false)
                        }
                    }
                }
            }
        }

        /**
         * The savedDomain parameter shadows the property of the same name, so the URL is built
         * from the value read in startSocketIfPossible.
         */
        private suspend fun fetchSocketChannel(savedDomain: String, token: String) {
            // Captured at entry so that later ownership checks compare against this fetch's Job.
            val job = currentCoroutineContext()[Job]
            try {
                Log.d("MyApp", "🌐 Obteniendo configuración desde: $savedDomain")

                // ---- OkHttp + logging
                val headerAuth = "Bearer $token"
                val logging = HttpLoggingInterceptor { msg -> Log.d("HTTP-LOG", msg) }.apply {
                    level = HttpLoggingInterceptor.Level.HEADERS
                    // Header-level logging with Authorization redacted, so the bearer token is not
                    // written to the log.
                    redactHeader("Authorization")
                }
                val client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(object : okhttp3.Interceptor {
                        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                            val req = chain.request().newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("X-Requested-With", "XMLHttpRequest")
                                .addHeader("Authorization", headerAuth)
                                .build()
                            Log.d("HTTP", "➡️ REQ: ${req.method} ${req.url} Authorization=***")
                            val resp = chain.proceed(req)
                            // peekBody copies at most 1024 bytes without consuming the body,
                            // leaving it intact for Retrofit; only the first 300 characters are
                            // logged.
                            val peek = try { resp.peekBody(1024).string() } catch (_: Exception) { "no-preview" }
                            Log.d("HTTP", "⬅️ RESP: ${resp.code} ${resp.request.url} preview=${peek.take(300)}")
                            return resp
                        }
                    })
                    .addInterceptor(logging)
                    .build()

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://$savedDomain/api/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()

                val api = retrofit.create(ApiService::class.java)

                val responseFromCorroutine = try {
                    withTimeout(COROUTINE_TIMEOUT) { api.getCommitConfigurationRaw() }
                } catch (t: Throwable) {
                    Log.e("MyApp", "💥 Timeout/Excepción: ${t::class.java.simpleName} - ${t.message}")
                    return
                }

                if (!responseFromCorroutine.isSuccessful) {
                    Log.e("MyApp", "❌ Error HTTP: ${responseFromCorroutine.code()}")
                    return
                }

                val body = responseFromCorroutine.body()
                if (body == null) {
                    Log.e("MyApp", "❌ Respuesta vacía")
                    return
                }

                val gson = GsonBuilder().create()
                val text = try {
                    body.use { it.string() }
                } catch (e: Exception) {
                    Log.e("MyApp", "❌ Error leyendo body: ${e.message}")
                    null
                }
                if (text.isNullOrBlank()) {
                    Log.e("MyApp", "❌ Body no convertible a string")
                    return
                }

                // Tried in order: a non-null top-level "socket", then "socket" inside a "data"
                // object, then the ConfigResponse model. For example, {"data":{"socket":"abc"}}
                // yields "abc". A non-object "data" or a non-string "socket" throws here and
                // becomes null.
                val socket: String? = try {
                    // 1) Intentar {"socket":"..."}
                    val root = JsonParser.parseString(text).asJsonObject
                    when {
                        root.has("socket") && !root.get("socket").isJsonNull ->
                            root.get("socket").asString

                        root.has("data") && root.getAsJsonObject("data").has("socket") ->
                            root.getAsJsonObject("data").get("socket").asString

                        else -> {
                            // 2) Intentar mapear por modelo
                            val cfg: ConfigResponse? = gson.fromJson(text, ConfigResponse::class.java)
                            cfg?.socket
                        }
                    }
                } catch (e: Exception) {
                    Log.e("MyApp", "❌ Error parseando JSON: ${e.message}")
                    null
                }

                if (socket.isNullOrBlank()) {
                    Log.e("MyApp", "❌ No vino 'socket' en la respuesta")
                    return
                }

                synchronized(this) {
                    // Lock held so a clear cannot land between the ownership check and the write.
                    if (configJob !== job) return
                    socketChannel = socket!!
                }
                Log.d("MyApp", "✅ Socket channel recibido: $socketChannel")
                // The fetch runs on an IO thread, so the toast is posted on the main thread.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MyApp,"Socket obtenido con éxito",Toast.LENGTH_SHORT).show()
                }
                val serviceIntent = Intent(this, PusherForegroundService::class.java).apply {
                    // The extras carry the channel and app key that the service is started with.
                    putExtra("SOCKET_CHANNEL", socketChannel)
                    putExtra("APP_KEY", "public-key-1234")
                }

                synchronized(this) {
                    // Checked again because the session may have been cleared while the toast was
                    // switching to the main thread.
                    if (configJob !== job) return
                    startForegroundService(serviceIntent)
                }
                Log.d("MyApp", "🚀 Socket enviado al servicio foreground")

            } catch (e: Exception) {
                Log.e("MyApp", "💥 Excepción en fetchSocketChannel: ${e::class.java.simpleName} - ${e.message}")
            }
        }

    }
